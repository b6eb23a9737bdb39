/*
 * Builds a JavaMail MimeMessage from a MailMessage and sends it over SMTP, either on the calling
 * thread or on a new daemon thread. The host, JavaMail properties, default sender and default MIME
 * type are fields set before send is called. Every send writes the host into the properties and
 * opens a Session from them. Values the message leaves out fall back to the mailer defaults.
 * Messaging failures are logged and rethrown as the unchecked MailerException.
 */
package gov.pribenor.isp.mail;

import java.util.Collection;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default Mailer class for sending emails over SMTP using JavaMail.
 * <p>
 * Consumers/clients of this module can build their own MailMessage objects 
 * and pass those objects into the send(MailMessage) method of this class.<p>
 * The properties property of this Mailer should take any appropriate properties required/used by JavaMail:
 * for example, if SSL access is required, the "mail.smtp.socketFactory.port", "mail.smtp.socketFactory.class", "mail.smtp.auth", and "mail.smtp.port" 
 * options would have to be provided.
 */
public class Mailer {
    private static final Logger logger = LoggerFactory.getLogger(Mailer.class);
    private Properties properties;
    private String host;
    /**
     * When true, send starts a new thread for the message and returns at once; otherwise the
     * message is fully sent before send returns.
     */
    private boolean sendAsynchronously = false;
    private String defaultSender;
    /**
     * Used only when the message gives no MIME type; if this is also null, TEXT is used.
     */
    private MailMessage.MimeType defaultMimeType;
    
    public Mailer() {}
    
    public Mailer(String host) {
        this.host = host;
    }
    
    public void setHost(String host) { this.host = host; }
    public String getHost() { return this.host; }
    
    public boolean isSendAsynchronously() {
        return sendAsynchronously;
    }

    public void setSendAsynchronously(boolean sendAsynchronously) {
        this.sendAsynchronously = sendAsynchronously;
    }

    public String getDefaultSender() {
        return defaultSender;
    }

    public void setDefaultSender(String defaultSender) {
        this.defaultSender = defaultSender;
    }

    public MailMessage.MimeType getDefaultMimeType() {
        return defaultMimeType;
    }

    public void setDefaultMimeType(MailMessage.MimeType defaultMimeType) {
        this.defaultMimeType = defaultMimeType;
    }

    public void setMailProperties(Properties properties) { this.properties = properties; }
    public Properties getMailProperties() { return this.properties; }
    
    public void send(MailMessage message) throws MailerException {
        if (this.sendAsynchronously) {
            // The thread is a daemon, so it does not keep the JVM running, and any MailerException
            // it throws stays on that thread rather than reaching the caller of send.
            Thread t = new Thread(() -> sendMessage(message));
            t.setDaemon(true);
            t.start();
        } else {
            sendMessage(message);
        }
    }
    
    private void sendMessage(MailMessage message) {
        if (logger.isDebugEnabled()) {
            logger.debug("Entering send()");
        }
        
        // Creates the properties object on first use and stores the host in it, so the object
        // passed to setMailProperties is changed by every send.
        this.properties = this.properties != null ? this.properties : new Properties();
        this.properties.put("mail.smtp.host", this.host);
        // No authenticator is passed, so the session gets its settings only from the properties.
        Session ses = Session.getInstance(this.properties, null);        
  
        try {
            MimeMessage msg = new MimeMessage(ses);

            // Build out all properties of the msg message object from the provided MailMessage object (from, to, cc, bcc, subject, body)
            MailMessage.MimeType mimeType = message.getMimeType() != null ? message.getMimeType() : (this.defaultMimeType != null ? this.defaultMimeType : MailMessage.MimeType.TEXT);
            // The MIME type resolves as the message's own, else defaultMimeType, else TEXT; a null
            // body is sent as an empty string.
            String emailBody = message.getBody() != null ? message.getBody() : "";
            // With no attachments the body is the whole content; otherwise the body becomes the
            // first part of a multipart, followed by one part per DataSource, each named by
            // ds.getName().
            if (message.getAttachments().isEmpty()) {
                msg.setContent(emailBody,mimeType.getLabel());
            } else {
                if (logger.isDebugEnabled()) { logger.debug("Attaching attachments. . ."); }
                // This part will hold the text of the message as a message body part
                MimeBodyPart messageBodyPart = new MimeBodyPart();
                messageBodyPart.setContent(emailBody,mimeType.getLabel());
                
                // Create a multipart message
                Multipart multipart = new MimeMultipart();
                // Set text message part
                multipart.addBodyPart(messageBodyPart);

                // Now set the attachment parts
                for (DataSource ds : message.getAttachments()) {
                    messageBodyPart = new MimeBodyPart();
                    DataHandler dh = new DataHandler(ds);
                    messageBodyPart.setDataHandler(dh);
                    messageBodyPart.setFileName(ds.getName());

                    multipart.addBodyPart(messageBodyPart);
                }
                
                // Set the complete message parts
               msg.setContent(multipart);
            }
            
            // The resulting IllegalArgumentException is not a MessagingException, so the handler
            // below does not wrap it in MailerException.
            if (message.getFrom() == null && this.defaultSender == null) {
                throw new IllegalArgumentException("Attempting to mail a MailMessage which does not specifiy a from address (nor is there a defaultSender set on the mailer).");
            }
            msg.setFrom(message.getFrom() != null ? new InternetAddress(message.getFrom()) : new InternetAddress(this.defaultSender));
            
            // Each address string is parsed by InternetAddress; a malformed one raises
            // AddressException, which is a MessagingException and is wrapped below.
            addMessageRecipients(msg, Message.RecipientType.TO, message.getToEmails());
            addMessageRecipients(msg, Message.RecipientType.CC, message.getCcEmails());
            addMessageRecipients(msg, Message.RecipientType.BCC, message.getBccEmails());
      
            if (message.getSubject() != null) { msg.setSubject(message.getSubject()); }
            // A null send date falls back to the current time.
            msg.setSentDate(message.getSendDate() != null ? message.getSendDate() : new Date());
            Transport.send(msg);
            if (logger.isDebugEnabled()) {
                logger.debug("Email message sent successfully to: " + message.getToEmails()); 
            }
        } catch (MessagingException mEx) {
            if (logger.isErrorEnabled()) {
                logger.error("Caught messaging exception: " + mEx.getMessage(),mEx);
            }
            // Rethrows as an unchecked exception and keeps the JavaMail exception as the cause.
            throw new MailerException("Caught messaging exception: " + mEx.getMessage(),mEx);
        }   
    
    }
    
    private void addMessageRecipients(MimeMessage msg, Message.RecipientType recipientType, Collection<String> emailAddresses) throws AddressException, MessagingException {
        for (String emailAddress : emailAddresses) {
            msg.addRecipient(recipientType, new InternetAddress(emailAddress));
        }
    }
     
}
