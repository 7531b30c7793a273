// Stand-in for the host platform, not the host: sends mail by building a real MIME message and
// writing it as an .eml file in the mail folder (MailHandlerConfiguration.getMailDirectory()),
// where a user or a test can open it. Nothing leaves the machine.
package com.torneno.ap2.mail;

import com.torneno.suite.cfg.ConfigurationFactory;

import jakarta.activation.FileTypeMap;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public final class Mail {
    private static final Logger LOG = Logger.getLogger(Mail.class);
    private static final AtomicLong COUNTER = new AtomicLong();

    private Mail() {
    }

    /**
     * @param from           sender address
     * @param fromName       sender display name
     * @param to             recipient addresses, comma separated
     * @param contentType    the body's content type, e.g. text/html;charset=utf-8
     * @param attachmentPath file to attach, or null for none
     * @param attachmentName the attachment's file name (defaults to the file's own name)
     * @return the .eml file written
     * @throws AddressException   for a malformed or missing address
     * @throws IOException        when the attachment cannot be read or the file cannot be written
     * @throws MessagingException when the message cannot be built
     */
    public static File sendMailWithAttachment(String from, String fromName, String to, String subject, String contentType,
                                              String body, String attachmentPath, String attachmentName)
        throws MessagingException, IOException {
        if (to == null || to.trim().isEmpty()) {
            throw new AddressException("No recipient");
        }
        if (from == null || from.trim().isEmpty()) {
            throw new AddressException("No sender");
        }
        InternetAddress[] recipients = InternetAddress.parse(to, true);
        if (recipients.length == 0) {
            throw new AddressException("No recipient", to);
        }
        InternetAddress sender = new InternetAddress(from, fromName, "UTF-8");
        sender.validate();

        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(sender);
        message.setRecipients(Message.RecipientType.TO, recipients);
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());
        String type = contentType == null ? "text/plain;charset=utf-8" : contentType;
        if (attachmentPath == null) {
            message.setContent(body == null ? "" : body, type);
        } else {
            File attachment = new File(attachmentPath);
            if (!attachment.isFile()) {
                throw new IOException("Attachment not found: " + attachment);
            }
            MimeBodyPart text = new MimeBodyPart();
            text.setContent(body == null ? "" : body, type);
            MimeBodyPart file = new MimeBodyPart();
            String name = attachmentName == null ? attachment.getName() : attachmentName;
            file.attachFile(attachment, FileTypeMap.getDefaultFileTypeMap().getContentType(name), null);
            file.setFileName(MimeUtility.encodeText(name, "UTF-8", null));
            Multipart multipart = new MimeMultipart("mixed");
            multipart.addBodyPart(text);
            multipart.addBodyPart(file);
            message.setContent(multipart);
        }
        message.saveChanges();

        File dir = ConfigurationFactory.getConfiguration(MailHandlerConfiguration.class).getMailDirectory();
        Files.createDirectories(dir.toPath());
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
        File eml = new File(dir, "mail-" + stamp + "-" + COUNTER.incrementAndGet() + ".eml");
        try (OutputStream out = Files.newOutputStream(eml.toPath())) {
            message.writeTo(out);
        }
        LOG.info("Mail \"" + subject + "\" to " + to + " written to " + eml);
        return eml;
    }
}
