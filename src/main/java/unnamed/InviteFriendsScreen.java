/*
 * Builds a screen for inviting friends through phonebook contacts, a typed phone number or an
 * email address, and sends the invites as one signed web request on a worker thread. The field
 * mode (0 phonebook, 1 phone number, 2 email) decides which form the show methods lay out and
 * which checks sendInvites applies. onItemChanged keeps mode in step with the method list. The
 * country list supplies a dialling code for numbers, and in phonebook mode its index is saved to
 * Settings. While sending, layoutSummary replaces the form with a progress view, and an error
 * reply rebuilds the form through buildUi.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class InviteFriendsScreen extends MenuScreen {

    private static ResourceStrings strings = ResourceStrings.getInstance();
    
    /**
     * Progress indicator for a send; sendInvites sets it to 50 at the start and 100 on success,
     * and layoutSummary makes it the main content while the request runs.
     */
    public ProgressBar inviteLink = new ProgressBar(strings.getString(4), false, -1, 2);
    private TextInputItem phoneField;
    private TextInputItem messageField;
    private SelectList countryList;
    /**
     * Index into countryList, where 0 means the "--" entry; the constructor loads it from Settings
     * and showContactForm uses it to preselect a country.
     */
    private int selectedCountry = -1;
    private SelectList methodList;
    private SelectList contactList;
    public int mode = 0;
    private TextItem sendCommand = new TextItem(strings.getString(11));
    private TextItem backCommand = new TextItem(strings.getString(18));

    /**
     * Clears the form and shows a centred header, the progress bar and blank spacer rows; the
     * worker thread calls it just before the request goes out.
     */
    private void layoutSummary() {
        
        reset();
        
        TextItem headerItem = new TextItem(strings.getString(52));
        headerItem.anchor = Graphics.TOP | Graphics.HCENTER;
        add(new TextItem(""));
        add(headerItem);
        add(new TextItem(""));
        add(new TextItem(""));
        add(inviteLink);
        add(new TextItem(""));
        inviteLink.hide();
        inviteLink.show();
        
    }
    
    /**
     * Recreates every form widget, so typed text and contact checks are lost each time it runs;
     * the constructor calls it, and so do the error paths after a failed send. suppressUpdate
     * stays true until the whole layout is built.
     */
    private void buildUi() {
        
        suppressUpdate = true;
        setTitle(strings.getString(742));
        
        phoneField = new TextInputItem("Enter phone number", null, 64, TextField.PHONENUMBER);
        messageField = new TextInputItem("Invite message", "Hi, I'm on Facebook Chat now. Come join me so we can chat live.", 250, TextField.NON_PREDICTIVE);
        messageField.maxRows = 3;
        messageField.setExpanded(true);
        // Taken out of focus, so navigation moves between the lists and the phone field.
        messageField.focusable = false;
        
        methodList = new SelectList("Invite friends via", false);
        TextItem phonebookItem = new TextItem("Phonebook");
        TextItem phoneNumberItem = new TextItem("Phone number");
        TextItem emailItem = new TextItem("Email address");
        
        // With no contacts, the list gets no "Phonebook" entry and starts in phone number mode;
        // onItemChanged relies on the resulting item count to map indexes to modes.
        Vector contacts = PimContacts.getInstance().contacts;
        if (contacts.size() > 0) {
            mode = 0;
            methodList.add(phonebookItem);
            contactList = new SelectList("Contact list", true, true);
            for (int k = 0; k < contacts.size(); k++) {
                PhoneContact phoneContact = (PhoneContact) contacts.elementAt(k);
                CheckItem ci = new CheckItem(phoneContact);
                contactList.add(ci);
            }
            contactList.setFooter("Done");
        } else {
            mode = 1;
        }
        methodList.add(phoneNumberItem);
        methodList.add(emailItem);
        // Index 0 is "Phonebook" when contacts exist and "Phone number" otherwise, which matches
        // the mode set above.
        methodList.setSelectedIndex(0);

        countryList = new SelectList("Select Country", false);
        TextItem noCountryItem = new TextItem("--", null, 0);
        countryList.add(noCountryItem);
        countryList.setSelectedIndex(0);
        String[][] countryCodes = CountryCodes.getCountryTable();
        // Row 0 of the table holds names and row 1 codes; both rows need at least 254 entries or
        // this loop throws. List index i + 1 maps to table column i because of the "--" entry.
        for (int i = 0; i < 254; i++) {
            String name = countryCodes[0][i];
            String code = countryCodes[1][i];
            
            TextItem item = new TextItem(name, code, 0);
            countryList.add(item);
        }
        if (mode == 0) {
            showContactForm();
        } else {
            showPhoneForm();
        }
        Panel sendBar = new Panel("");
        setPopup(sendBar);
        sendBar.add(backCommand);
        sendBar.add(sendCommand);

        setCurrent(methodList);
        suppressUpdate = false;
        
    }

    private void showEmailForm() {
        reset();
        add(methodList);
        add(phoneField);
        add(messageField);
    }

    /**
     * Each switch to phone mode resets the country to "--" and empties the field, so the user must
     * choose a country again, which also refills the code.
     */
    private void showPhoneForm() {
        reset();
        add(methodList);
        add(countryList);
        countryList.setSelectedIndex(0);
        phoneField.setText("");
        add(phoneField);
        add(messageField);
    }

    private void showContactForm() {
        reset();
        add(methodList);
        // Only a saved choice above 0 is applied; column selectedCountry - 1 is used for the same
        // reason as in the country loop in buildUi.
        if (selectedCountry > 0) {
            countryList.setSelectedIndex(selectedCountry);
            String code = CountryCodes.getCountryTable()[1][selectedCountry - 1];
            if (code != null) {
                phoneField.setText(code);
            }
        } 
        add(countryList);
        add(contactList);
        add(messageField);
    }
    
    /**
     * Settings must load the saved index before buildUi, because showContactForm reads
     * selectedCountry while the form is being built.
     */
    public InviteFriendsScreen() {
        
        Settings.getInstance().loadCountryCode();
        selectedCountry = Settings.getInstance().countryCodeIndex;
        buildUi();
        
    }
    
    public final boolean handleKey(int key) {
        
        return super.handleKey(key);
        
    }

    /**
     * Back re-shows this same screen through Device instead of going to another screen.
     */
    public final void onItemActivated(Widget w) {
        
        if (w == sendCommand) {
            sendInvites();
        } else if (w == backCommand) {
            Device.getInstance().showScreen(this);
            return;
        }

    }

    /**
     * All network and parsing work runs on a new thread so the UI thread is not blocked; the local
     * currentMode is read once at the start so the checks below all see the same mode.
     */
    private void sendInvites() {
        
        new Thread() {
            public final void run() {
                try {
                    String s;
                    inviteLink.setProgress(50);
                    // signatureFormat becomes the query string, plainFormat the text that gets signed
                    StringBuffer signatureFormat = new StringBuffer();
                    StringBuffer plainFormat = new StringBuffer();
                    signatureFormat.append("api_key=" + AppSettings.apiKey + "&");
                    plainFormat.append("api_key=" + AppSettings.apiKey);
                    // call_id is whole seconds since the epoch, for example 5999 ms gives "5".
                    s = System.currentTimeMillis() / 1000L + "";
                    signatureFormat.append("call_id=" + s + "&");
                    plainFormat.append("call_id=" + s);
                    String emails = "";
                    int currentMode = mode;
                    // Phone mode sends the field text as typed; it was seeded with the country
                    // code when a country was chosen, so the user appends the local number.
                    if (currentMode == 1) {
                        if (countryList.selectedIndex == 0) {
                            Device.showAlert(AlertType.ERROR, "No country code", "Please choose country");
                            return;
                        }
                        emails = phoneField.getText();
                        if (emails == null) {
                            Device.showAlert(AlertType.ERROR, "Wrong phone numebr", "Wrong phone numebr");
                            return;
                        }
                    } else if (currentMode == 2) {
                        emails = phoneField.getText();
                        if (emails == null || emails.equals("")) {
                            Device.showAlert(AlertType.ERROR, "Wrong Email", "Wrong Email");
                            return;
                        }
                    } else if (currentMode == 0) {
                        if (countryList.selectedIndex == 0) {
                            Device.showAlert(AlertType.ERROR, "No country code", "Please choose your country");
                            return;
                        }
                        Vector contactItems = contactList.getItems();
                        Vector emailsToSend = new Vector();
                        for (int i = 2; i < contactItems.size(); i++) {
                            CheckItem ci = (CheckItem) contactItems.elementAt(i);
                            if (ci.checked) {
                                PhoneContact phoneContact = ci.contact;
                                String tel = phoneContact.contactTel;
                                String mail = phoneContact.contactEMail;
                                // A contact can add up to two entries, its email and its number,
                                // each only when non-empty.
                                if (!mail.equals("")) {
                                    emailsToSend.addElement(phoneContact.contactEMail);
                                }
                                if (!tel.equals("")) {
                                    // turn the number into international form without a leading "+" or "00"
                                    if (tel.startsWith("00")) {
                                        tel = tel.substring(2);
                                    } else if (tel.startsWith("+")) {
                                        tel = tel.substring(1);
                                    } else if (tel.startsWith("0")) {
                                        // The country check above requires the list index to be
                                        // above 0, so column selectedIndex - 1 exists.
                                        String code = CountryCodes.getCountryTable()[1][countryList.selectedIndex - 1];
                                        if (code != null) {
                                            tel = code + tel.substring(1);
                                        }
                                    }    
                                    emailsToSend.addElement(tel);
                                }
                            }
                        }
                        // Joins the entries with commas and no trailing comma, for example ["a@x",
                        // "44123"] gives "a@x,44123".
                        for (int i = 0; i < emailsToSend.size(); i++) {
                            String email = (String) emailsToSend.elementAt(i);
                            emails += email;
                            if (i < emailsToSend.size() - 1) {
                                emails += ",";
                            }
                        }
                        if (emails == null || emails.equals("")) {
                            Device.showAlert(AlertType.ERROR, "Please choose contacts", "Please choose contacts");
                            return;
                        }
                    }
                    // Parameters are appended in alphabetical key order; the query string
                    // URL-encodes values and separates pairs with "&", while the signed text joins
                    // raw pairs with no separator.
                    signatureFormat.append("emails=" + TextUtils.urlEncode(emails) + "&");
                    plainFormat.append("emails=" + emails);
                    signatureFormat.append("format=" + AppSettings.format + "&");
                    plainFormat.append("format=" + AppSettings.format);
                    s = messageField.getText();
                    s = s.trim();
                    
                    // The message is optional and is sent only when non-empty after trimming.
                    if (s != null && !s.equals("")) {
                        signatureFormat.append("message=" + TextUtils.urlEncode(s) + "&");
                        plainFormat.append("message=" + s);
                    }
                    
                    signatureFormat.append("method=facebook.users.invite&");
                    plainFormat.append("method=facebook.users.invite");
                    signatureFormat.append("session_key=" + AppSettings.sessionKey + "&");
                    plainFormat.append("session_key=" + AppSettings.sessionKey);
                    signatureFormat.append("v=" + AppSettings.version + "&");
                    // The secret is appended directly after the last pair and never goes into the
                    // URL; the MD5 hex of the whole signed text becomes the sig parameter.
                    plainFormat.append("v=" + AppSettings.version + "" + AppSettings.secret);
                    s = TextUtils.digestHex(plainFormat.toString(), "md5");
                    signatureFormat.append("sig=" + s);
                    String url = "https://api.facebook.com/method/facebook.users.invite?" + signatureFormat.toString();
                    layoutSummary();
                    String response = LoginScreen.httpsGet(url);
                    try {
                        // An object reply with error_code counts as failure; an object without it
                        // falls through to the success path below.
                        JsonObject reply = new JsonObject(response);
                        if (reply.get("error_code") != null) {
                            inviteLink.hide();
                            buildUi();
                            Device.showAlert(AlertType.ERROR, "Network error", "Network error");
                            return;
                        }
                    } catch (Exception e) {
                        // not a JSON object, so the reply should be a list of invite statuses
                        try {
                            // A reply that is not an object is parsed as an array. Reading element
                            // 0 throws on an empty array or a non-object element, and that leads
                            // to the error branch. Phonebook mode skips this block and reaches the
                            // shared success path.
                            JsonArray statusList = new JsonArray(response);
                            if (mode == 2 || mode == 1) {
                                JsonObject firstStatus = (JsonObject) statusList.get(0);
                                firstStatus.get("email");
                                firstStatus.get("invite_status");
                                String title = "Success";
                                String msg = "Invitations were sent successfully";
                                inviteLink.setProgress(100);
                                Device.getInstance().showScreen(InviteFriendsScreen.this);
                                Device.showAlert(AlertType.CONFIRMATION, title, msg);
                                return;
                            }
                        } catch (Exception e1) {
                            inviteLink.hide();
                            buildUi();
                            Device.showAlert(AlertType.ERROR, "Network error", "Network error");
                            return;
                        }
                    }
                    inviteLink.setProgress(100);
                    Device.getInstance().showScreen(InviteFriendsScreen.this);
                    Device.showAlert(AlertType.CONFIRMATION, "Success", "Invitations were sent successfully");
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }.start();
        
    }
    

    public final void onItemChanged(Widget w) {
        
        // When the "Phonebook" entry is missing, the list has two items and the index is shifted
        // by one. For example, "Phone number" is index 1 with three items and index 0 with two,
        // and both give mode 1.
        if (w == methodList) {
            int method = methodList.selectedIndex;
            if (methodList.getItems().size() < 3) {
                mode = method + 1;
            } else {
                mode = method;
            }
            if (mode == 1) {
                phoneField.title.setText("Enter phone number");
                phoneField.setConstraints(TextField.PHONENUMBER);
                showPhoneForm();
                setCurrent(countryList);
            } else if (mode == 2) {
                phoneField.title.setText("Enter email");
                phoneField.setText("");
                phoneField.setConstraints(TextField.EMAILADDR);
                showEmailForm();
                setCurrent(phoneField);
            } else if (mode == 0) {
                showContactForm();
                setCurrent(countryList);
            }
            refresh();
            return;
        } else if (w == countryList) {
            int countryIndex = countryList.selectedIndex;
            // Only phonebook mode saves the country, so it is preselected the next time this
            // screen is built.
            if (mode == 0) {
                selectedCountry = countryIndex;
                Settings settings = Settings.getInstance();
                settings.countryCodeIndex = countryIndex;
                settings.saveCountryCode();
            }
            // Index 0 is the "--" entry and clears the field. Any other index maps to table column
            // countryIndex - 1 because of that entry.
            if (countryIndex > 0) {
                String code = CountryCodes.getCountryTable()[1][countryIndex - 1];
                if (code != null) {
                    phoneField.setText(code);
                }
            } else {
                phoneField.setText("");
            }
            // Focus moves on to the next input: the contact list in phonebook mode, otherwise the
            // phone field that now holds the code.
            if (mode == 0) {
                setCurrent(contactList);
            } else {
                setCurrent(phoneField);
            }
            refresh();
        } else if (w == sendCommand) {
            sendInvites();
            return;
        } else if (w == backCommand) {
            Device.getInstance().showScreen(this);
            return;
        }
        
        
    }
    
}
