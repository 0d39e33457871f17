/*
 * Holds five text values given once to the constructor; each is readable both as a public field
 * and through its getter, and since the fields are not final, a direct assignment changes what the
 * getter returns.
 */
package model;

/**
 * The central's details printed on tickets and reports.
 */
public class CentralInfo {
    public String name;
    public String address;
    public String phone;
    public String message;
    public String slogan;

    public CentralInfo(String name, String address, String phone, String message, String slogan) {
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.message = message;
        this.slogan = slogan;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getMessage() {
        return message;
    }

    public String getSlogan() {
        return slogan;
    }
}
