/*
 * Holds one contact's name, telephone number and e-mail address as public fields, which the
 * constructor sets and toString lists.
 */
package unnamed;

/**
 * Contact details: name, telephone number and e-mail address.
 */
public final class PhoneContact {
    
    public String name, contactTel, contactEMail;
    
    /**
     * Arguments come in the order name, telephone, e-mail.
     */
    public PhoneContact(String name, String tel, String email) {
        this.contactEMail = email;
        this.name = name;
        this.contactTel = tel;
    }
    
    public final String toString() {
        return new StringBuffer()
            .append("name: ").append(name)
            .append(", contactTel:").append(contactTel)
            .append(", contactEMail: ").append(contactEMail)
            .toString();
    }
}
