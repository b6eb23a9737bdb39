/*
 * Builds one HTML message with a cc recipient and a small text attachment, then sends it twice
 * against the same server. The first send goes through a Mailer to the host in the first argument
 * and the SMTP port in the second, or local defaults. The second goes through a TestAwareMailer in
 * test mode, which delivers to the test destinations instead of the message's own recipients. Both
 * mailers share the one Properties object, which carries only the port.
 */
package gov.pribenor.isp.examples;

import gov.pribenor.isp.mail.MailMessage;
import gov.pribenor.isp.mail.Mailer;
import gov.pribenor.isp.mail.TestAwareMailer;

import java.util.List;
import java.util.Properties;

import javax.mail.util.ByteArrayDataSource;

/**
 * Sends one HTML message with a small attachment through Mailer, and the same message through a
 * TestAwareMailer in test mode. Usage: MailExample [host] [port], 127.0.0.1 2525 by default, the
 * SMTP stand-in.
 */
public class MailExample {

    public static void main(String[] args) throws Exception {
        Properties properties = new Properties();
        // The port travels as a mail property because the Mailer constructor takes only the host.
        properties.setProperty("mail.smtp.port", args.length > 1 ? args[1] : "2525");

        MailMessage message = new MailMessage();
        message.setMimeType(MailMessage.MimeType.HTML);
        message.setTo(List.of("jane.doe@example.org"));
        // cc has no setter, so the recipient is added to the collection that getCcEmails returns.
        message.getCcEmails().add("john.smith@example.org");
        message.setSubject("Quarterly report");
        message.setBody("<p>The report is attached.</p>");
        ByteArrayDataSource report = new ByteArrayDataSource("Revenue: 42\n", "text/plain");
        report.setName("report.txt");
        message.getAttachments().add(report);

        Mailer mailer = new Mailer(args.length > 0 ? args[0] : "127.0.0.1");
        mailer.setMailProperties(properties);
        mailer.setDefaultSender("noreply@example.org");
        mailer.send(message);
        System.out.println("Sent to " + message.getToEmails() + ", cc " + message.getCcEmails());

        TestAwareMailer testMailer = new TestAwareMailer();
        // Copying the first mailer's host makes both sends reach the same server.
        testMailer.setHost(mailer.getHost());
        testMailer.setMailProperties(properties);
        testMailer.setDefaultSender("noreply@example.org");
        testMailer.setInTestMode(true);
        testMailer.setTestDestinations(List.of("tester@example.org"));
        testMailer.send(message);
        System.out.println("Sent in test mode to " + testMailer.getTestDestinations());
    }
}
