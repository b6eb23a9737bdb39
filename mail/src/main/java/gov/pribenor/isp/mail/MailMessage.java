/*
 * Carries the parts of one mail: the body with its MimeType, the sender, the subject, three
 * recipient collections, attachments as DataSources and a send date. Mailer reads it without
 * changing it. MailerTest shows that a null mime type falls back to the mailer's default and then
 * to plain text, and that a null sender falls back to the default sender.
 */
package gov.pribenor.isp.mail;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.activation.DataSource;

/**
 * A message for {@link Mailer#send(MailMessage)}. The to, cc, bcc and attachment collections
 * start empty, and recipients are added to the collections that their getters return.
 */
public class MailMessage {

    /**
     * Each constant carries the content type its body is sent with; received parts in MailerTest
     * start with this label.
     */
    public enum MimeType {
        TEXT("text/plain"), HTML("text/html");

        private final String label;

        MimeType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    private MimeType mimeType;
    private String from;
    /**
     * setTo replaces the list outright. The callers shown pass List.of, which is immutable, so
     * adding through getToEmails afterwards throws UnsupportedOperationException.
     */
    private Collection<String> to = new ArrayList<>();
    /**
     * cc and bcc have no setters, so they are always the lists created here and can be cleared or
     * added to in place.
     */
    private Collection<String> cc = new ArrayList<>();
    private Collection<String> bcc = new ArrayList<>();
    private String subject;
    private String body;
    private Collection<DataSource> attachments = new ArrayList<>();
    private Date sendDate;

    public MimeType getMimeType() {
        return mimeType;
    }

    public void setMimeType(MimeType mimeType) {
        this.mimeType = mimeType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public Collection<String> getToEmails() {
        return to;
    }

    public void setTo(Collection<String> to) {
        this.to = to;
    }

    public Collection<String> getCcEmails() {
        return cc;
    }

    public Collection<String> getBccEmails() {
        return bcc;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Collection<DataSource> getAttachments() {
        return attachments;
    }

    public void setAttachments(Collection<DataSource> attachments) {
        this.attachments = attachments;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }
}
