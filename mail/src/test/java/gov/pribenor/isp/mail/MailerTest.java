/*
 * Sends messages through Mailer and TestAwareMailer to a GreenMail SMTP server, then inspects what
 * the server stored. The server starts on a free port before each test and stops after it.
 * Delivery is checked two ways: delivered lists every address the server made a user for, and
 * received returns the first stored MimeMessage. The tests cover recipients, attachments, the
 * mime-type and sender fallbacks, refusal without a sender, a failed connection, asynchronous
 * sending, and test mode's rewrite of recipients and body.
 */
package gov.pribenor.isp.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class MailerTest {

    private GreenMail greenMail;

    @BeforeEach
    void startServer() {
        // Port 0 lets the server choose a free port, which getSmtp().getPort() later reports.
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
    }

    @AfterEach
    void stopServer() {
        greenMail.stop();
    }

    /**
     * Generic, so a TestAwareMailer comes back with its own type. Only host and port are set, the
     * port as a mail property.
     */
    private <T extends Mailer> T pointAt(T mailer, int port) {
        Properties properties = new Properties();
        properties.setProperty("mail.smtp.port", String.valueOf(port));
        mailer.setHost("127.0.0.1");
        mailer.setMailProperties(properties);
        return mailer;
    }

    private MailMessage message(MailMessage.MimeType mimeType) {
        MailMessage message = new MailMessage();
        message.setMimeType(mimeType);
        message.setFrom("sender@example.org");
        message.setTo(List.of("to@example.org"));
        message.getCcEmails().add("cc@example.org");
        message.getBccEmails().add("bcc@example.org");
        message.setSubject("Status");
        message.setBody("All is well.");
        return message;
    }

    /** The addresses that the server delivered to, envelope recipients included. */
    private List<String> delivered() {
        // Sorted so the comparison does not depend on the order in which the server saw the
        // recipients.
        return greenMail.getManagers().getUserManager().listUser().stream().map(GreenMailUser::getEmail).sorted()
                .collect(Collectors.toList());
    }

    private MimeMessage received() {
        // Only the first stored message is read, so tests that send twice purge the mailboxes in
        // between to avoid reading the earlier message again.
        return greenMail.getReceivedMessages()[0];
    }

    @Test
    void sendDeliversTextToToCcAndBcc() throws Exception {
        pointAt(new Mailer(), greenMail.getSmtp().getPort()).send(message(MailMessage.MimeType.TEXT));

        // bcc is delivered even though no header names it, as the null Bcc header below shows.
        assertEquals(List.of("bcc@example.org", "cc@example.org", "to@example.org"), delivered());
        MimeMessage received = received();
        assertEquals("Status", received.getSubject());
        assertEquals(new InternetAddress("sender@example.org"), received.getFrom()[0]);
        assertTrue(received.getContentType().startsWith("text/plain"));
        assertEquals("All is well.", received.getContent());
        assertEquals(null, received.getHeader("Bcc"));
    }

    @Test
    void sendAddsEachAttachmentAsAPartNamedAfterItsDataSource() throws Exception {
        MailMessage message = message(MailMessage.MimeType.HTML);
        message.setBody("<p>See the notes.</p>");
        ByteArrayDataSource notes = new ByteArrayDataSource("Notes", "text/plain");
        notes.setName("notes.txt");
        ByteArrayDataSource data = new ByteArrayDataSource(new byte[] { 1, 2, 3 }, "application/octet-stream");
        data.setName("data.bin");
        message.setAttachments(List.of(notes, data));
        pointAt(new Mailer(), greenMail.getSmtp().getPort()).send(message);

        MimeMultipart parts = (MimeMultipart) received().getContent();
        // One part holds the HTML body and each attachment gets a part after it, in the order the
        // collection gives.
        assertEquals(3, parts.getCount());
        assertTrue(parts.getBodyPart(0).getContentType().startsWith("text/html"));
        assertEquals("<p>See the notes.</p>", parts.getBodyPart(0).getContent());
        assertEquals("notes.txt", parts.getBodyPart(1).getFileName());
        assertEquals("Notes", parts.getBodyPart(1).getContent());
        assertEquals("data.bin", parts.getBodyPart(2).getFileName());
    }

    @Test
    void theMimeTypeFallsBackToTheMailersDefaultThenText() throws Exception {
        Mailer mailer = pointAt(new Mailer(), greenMail.getSmtp().getPort());
        mailer.setDefaultMimeType(MailMessage.MimeType.HTML);
        // With no mime type on the message, the mailer's HTML default applies; once that default
        // is null as well, plain text is used.
        mailer.send(message(null));
        assertTrue(received().getContentType().startsWith("text/html"));

        greenMail.purgeEmailFromAllMailboxes();
        mailer.setDefaultMimeType(null);
        mailer.send(message(null));
        assertTrue(received().getContentType().startsWith("text/plain"));
    }

    @Test
    void theMessagesFromWinsOverTheDefaultSenderWhichFillsItsPlace() throws Exception {
        Mailer mailer = pointAt(new Mailer(), greenMail.getSmtp().getPort());
        mailer.setDefaultSender("noreply@example.org");
        mailer.send(message(MailMessage.MimeType.TEXT));
        assertEquals(new InternetAddress("sender@example.org"), received().getFrom()[0]);

        greenMail.purgeEmailFromAllMailboxes();
        MailMessage message = message(MailMessage.MimeType.TEXT);
        message.setFrom(null);
        mailer.send(message);
        assertEquals(new InternetAddress("noreply@example.org"), received().getFrom()[0]);
    }

    @Test
    void sendWithNoFromAndNoDefaultSenderIsRefused() {
        MailMessage message = message(MailMessage.MimeType.TEXT);
        message.setFrom(null);
        Mailer mailer = pointAt(new Mailer(), greenMail.getSmtp().getPort());
        // The send is refused with IllegalArgumentException, and the server stores nothing.
        assertThrows(IllegalArgumentException.class, () -> mailer.send(message));
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    void anUnreachableServerGivesMailerException() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // mailer's connect fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Mailer mailer = pointAt(new Mailer(), closedPort);
        MailerException ex = assertThrows(MailerException.class, () -> mailer.send(message(
                MailMessage.MimeType.TEXT)));
        // MailerException wraps the JavaMail MessagingException as its cause.
        assertInstanceOf(javax.mail.MessagingException.class, ex.getCause());
    }

    @Test
    void sendAsynchronouslyDeliversInTheBackground() throws Exception {
        Mailer mailer = pointAt(new Mailer(), greenMail.getSmtp().getPort());
        mailer.setSendAsynchronously(true);
        mailer.send(message(MailMessage.MimeType.TEXT));
        // send returns before delivery, so the test waits up to ten seconds for one message to
        // arrive.
        assertTrue(greenMail.waitForIncomingEmail(10000, 1));
        assertEquals("All is well.", received().getContent());
    }

    private TestAwareMailer testAwareMailer(boolean inTestMode) {
        TestAwareMailer mailer = pointAt(new TestAwareMailer(), greenMail.getSmtp().getPort());
        mailer.setInTestMode(inTestMode);
        mailer.setTestDestinations(List.of("tester@example.org"));
        return mailer;
    }

    @Test
    void testModeSendsToTheTestDestinationsOnlyWithANoteOfTheRecipients() throws Exception {
        MailMessage message = message(MailMessage.MimeType.TEXT);
        ByteArrayDataSource notes = new ByteArrayDataSource("Notes", "text/plain");
        notes.setName("notes.txt");
        message.getAttachments().add(notes);
        testAwareMailer(true).send(message);

        // In test mode only the test destinations receive the mail; the message's own to, cc and
        // bcc receive nothing.
        assertEquals(List.of("tester@example.org"), delivered());
        MimeMessage received = received();
        assertEquals("Status", received.getSubject());
        assertEquals(new InternetAddress("sender@example.org"), received.getFrom()[0]);
        MimeMultipart parts = (MimeMultipart) received.getContent();
        // The attachment makes the message multipart: the noted text body comes first and the
        // attachment follows it.
        assertTrue(parts.getBodyPart(0).getContentType().startsWith("text/plain"));
        // For text, the note lists to, cc and bcc and is separated from the body by a blank line.
        // CRLF is turned into LF before the comparison because the transport delivers CRLF line
        // endings.
        assertEquals("***Note: Email sent from test environment.  In production, this email would have been sent"
                + " to: [to@example.org]; cc'd: [cc@example.org]; bcc'd: [bcc@example.org]\n\nAll is well.",
                parts.getBodyPart(0).getContent().toString().replace("\r\n", "\n"));
        assertEquals("notes.txt", parts.getBodyPart(1).getFileName());
    }

    @Test
    void testModeNotesHtmlWithBreaksAndLeavesOutEmptyCcAndBcc() throws Exception {
        MailMessage message = message(MailMessage.MimeType.HTML);
        // With cc and bcc emptied, the note leaves out both of their clauses.
        message.getCcEmails().clear();
        message.getBccEmails().clear();
        testAwareMailer(true).send(message);

        assertTrue(received().getContentType().startsWith("text/html"));
        // For HTML the note is separated from the body by two br tags instead of a blank line, and
        // with no attachment the content is a single string.
        assertEquals("***Note: Email sent from test environment.  In production, this email would have been sent"
                + " to: [to@example.org]<br><br>All is well.", received().getContent());
    }

    @Test
    void outOfTestModeTheMessageGoesToItsOwnRecipients() throws Exception {
        testAwareMailer(false).send(message(MailMessage.MimeType.TEXT));

        // Out of test mode, all three of the message's own recipients receive it and the body is
        // sent without a note.
        assertEquals(List.of("bcc@example.org", "cc@example.org", "to@example.org"), delivered());
        assertEquals("All is well.", received().getContent());
    }
}
