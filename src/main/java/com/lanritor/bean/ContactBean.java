package com.lanritor.bean;

/**
 * An element of MyApplication's contact list.
 */
public class ContactBean {
}
