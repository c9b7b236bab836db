// Stand-in for the Freshchat SDK, written for this app: the chat user's profile. Freshchat.getUser
// hands out a copy; changes take effect when passed back through Freshchat.setUser.
package com.freshchat.consumer.sdk;

public class FreshchatUser {

    private String firstName;
    private String lastName;
    private String email;
    private String phoneCountryCode;
    private String phone;

    FreshchatUser() {
    }

    FreshchatUser copy() {
        FreshchatUser user = new FreshchatUser();
        user.firstName = firstName;
        user.lastName = lastName;
        user.email = email;
        user.phoneCountryCode = phoneCountryCode;
        user.phone = phone;
        return user;
    }

    public String getFirstName() {
        return firstName;
    }

    public FreshchatUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public FreshchatUser setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public FreshchatUser setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public String getPhone() {
        return phone;
    }

    public FreshchatUser setPhone(String countryCode, String phone) {
        this.phoneCountryCode = countryCode;
        this.phone = phone;
        return this;
    }
}
