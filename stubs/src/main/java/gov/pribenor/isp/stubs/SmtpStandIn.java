package gov.pribenor.isp.stubs;

import com.icegreen.greenmail.user.MessageDeliveryHandler;
import com.icegreen.greenmail.user.UserManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * A stand-in for an SMTP server, for the example only: GreenMail's SMTP server on 127.0.0.1,
 * which prints each message it receives, once, with its envelope recipients and then as MIME text
 * (headers, content type, body and attachment parts).
 */
public class SmtpStandIn {

    /**
     * Usage: SmtpStandIn [port], 2525 by default.
     */
    public static void main(String[] args) {
        GreenMail greenMail = new GreenMail(new ServerSetup(args.length > 0 ? Integer.parseInt(args[0]) : 2525,
                "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        UserManager users = greenMail.getManagers().getUserManager();
        MessageDeliveryHandler delivery = users.getMessageDeliveryHandler();
        // The handler runs once for each recipient; the message is printed for the first.
        users.setMessageDeliveryHandler((message, recipient) -> {
            if (recipient == message.getToAddresses().get(0)) {
                synchronized (System.out) {
                    System.out.println("=== Message for " + message.getToAddresses());
                    try {
                        message.getMessage().writeTo(System.out);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    System.out.println();
                }
            }
            return delivery.handle(message, recipient);
        });
        greenMail.start();
        System.out.println("SMTP stand-in at 127.0.0.1:" + greenMail.getSmtp().getPort());
    }
}
