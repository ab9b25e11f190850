package databases;

/**
 * The type of TelListener's database fields; none of its members is called.
 */
public class DatabaseHelper {
}
