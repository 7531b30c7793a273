// Stand-in for the host platform, not the host: the name and address part of a user account.
package com.torneno.suiteapi.personalization;

public abstract class UserBase {
    private String username;
    private String firstName;
    private String lastName;
    private String email;

    protected UserBase(String username, String firstName, String lastName, String email) {
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }
}
