/*
 * Unchecked exception that Mailer throws when JavaMail reports a messaging failure.
 */
package gov.pribenor.isp.mail;

public class MailerException extends RuntimeException {
    
    public MailerException(String message) {
        super(message);
    }
    
    public MailerException(String message,Throwable rootException) {
        super(message,rootException);
    }
}
