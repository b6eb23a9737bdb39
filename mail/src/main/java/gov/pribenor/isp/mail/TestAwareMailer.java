package gov.pribenor.isp.mail;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Mailer that is aware of a test environment.  In test mode, the recipients and body of the
 * underlying emails are transformed so they are safe to send in a test environment:
 * <ul>
 * <li> to: the configured test destinations
 * <li> body: the body is prefaced with a note indicating that the email is a test email,
 *            and that in production this email would have gone to the original to,
 *            cc and bcc recipients.
 * </ul>
 * <p>
 * The from address, subject, mime type and attachments are kept from the original message.
 */
public class TestAwareMailer extends Mailer {
   
    private boolean inTestMode;
    private Collection<String> testDestinations;

    public boolean isInTestMode() {
        return inTestMode;
    }

    public void setInTestMode(boolean inTestMode) {
        this.inTestMode = inTestMode;
    }

    public Collection<String> getTestDestinations() {
        // Returns a copy, and throws NullPointerException if destinations were never set.
        return new ArrayList<>(this.testDestinations);
    }

    public void setTestDestinations(Collection<String> testDestinations) {
        // Keeps the caller's collection itself, and in test mode it becomes the to list of every
        // test message.
        this.testDestinations = testDestinations;
    }
    
    @Override
    public void send(MailMessage message) throws MailerException {
        if (isInTestMode()) {
            MailMessage testMsg = buildTestMailMessage(message);
            super.send(testMsg);
        } else {
            super.send(message);
        }
    }
    
    /**
     * Cc, bcc and send date are left unset, so only the test destinations receive it and the sent
     * date falls back to now. A null mime type is resolved later by the mailer.
     */
    private MailMessage buildTestMailMessage(MailMessage message) {
        MailMessage testMessage = new MailMessage();
        testMessage.setMimeType(message.getMimeType());
        testMessage.setFrom(message.getFrom());
        testMessage.setTo(this.testDestinations);
        testMessage.setSubject(message.getSubject());
        testMessage.setBody(getTestMessageBody(message));
        testMessage.setAttachments(message.getAttachments());
        return testMessage;
    }
    
    private String getTestMessageBody(MailMessage message) {
        StringBuilder body = new StringBuilder();
        body.append("***Note: Email sent from test environment.  In production, this email would have been sent to: ").append(message.getToEmails());
        if (message.getCcEmails() != null && !message.getCcEmails().isEmpty()) {
            body.append("; cc'd: ").append(message.getCcEmails());
        }
        if (message.getBccEmails() != null && !message.getBccEmails().isEmpty()) {
            body.append("; bcc'd: ").append(message.getBccEmails());
        }
        // Matches the mailer's mime fallback: with neither type set, null gives a plain newline,
        // as for TEXT.
        String newLine = getNewLine(message.getMimeType() != null ? message.getMimeType() : getDefaultMimeType());       
        body.append(newLine).append(newLine);
        // A null body is appended as the text "null".
        body.append(message.getBody());
        return body.toString();
    }
    
    private String getNewLine(MailMessage.MimeType mimeType) {
        return MailMessage.MimeType.HTML.equals(mimeType) ? "<br>" : "\n";
    }

}
