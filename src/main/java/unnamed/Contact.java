package unnamed;

/**
 * This class was created for store the contact information.
 */
public final class Contact {

    private String name;
    private String email;
    private String im;

    /**
     * Without an im value, im is the empty string, not null.
     */
    public Contact(String name, String email) {
        this.name = name;
        this.email = email;
        this.im = "";
    }

    public Contact(String name, String email, String im) {
        this.name = name;
        this.email = email;
        this.im = im;
    }

    public final String getName() {
        return name;
    }

    public final String getEmail() {
        return email;
    }

    /**
     *
     * @see java.lang.Object#toString()
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("name: ");
        sb.append(name);
        sb.append(", email: ");
        sb.append(email);
        // Only a null im is omitted. An empty im still prints ", im: ".
        sb.append(im == null ? "" : ", im: " + im);

        return sb.toString();
    }

    /**
     * The email address is used as the only key.
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public final boolean equals(Object obj) {
        if (!(obj instanceof Contact))
            return false;

        Contact contact = (Contact)obj;
        return (this.email.equals(contact.email));
    }

    /**
     * Consistent with equals: based on the email address only.
     *
     * @see java.lang.Object#hashCode()
     */
    public final int hashCode() {
        return email == null ? 0 : email.hashCode();
    }
}
