/*
 * Stand-in for the ksoap2 library, which no package registry serves: only the members this app
 * calls, written for it.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

	/**
	 * Package-private here; ksoap2's PropertyInfo has a public name field.
	 */
	String name;

	public String getName() {
		return name;
	}
}
