package com.example.telshow.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts sharing one initial letter, in the order they were added.
 */
public class ContactGroup {
    private String initial;
    private List<Contact> contacts = new ArrayList<>();

    public ContactGroup(String initial) {
        this.initial = initial;
    }

    public String getInitial() {
        return initial;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void addContact(Contact contact) {
        contacts.add(contact);
    }
}
