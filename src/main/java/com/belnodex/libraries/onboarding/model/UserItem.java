/*
 * Holds the name, email and image resource shown in one user spinner row.
 */
package com.belnodex.libraries.onboarding.model;

public final class UserItem {

    public String name;
    public String email;
    public int imageRes;
}
