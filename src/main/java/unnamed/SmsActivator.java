/*
 * Sends a text message to unlock one of two features and keeps a per-feature count of successful
 * sends in a record store. select loads the counts and sets the shared static status fields for
 * one feature. activate reads the message text and number from the /1.txt resource and sends it.
 * It uses the first line for a feature never sent and the second line otherwise. A successful send
 * raises the count and writes both counts back, so the next activate of that feature uses the
 * second line.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

public final class SmsActivator {
    private static String dictateCode = "0811";
    private static String portNumber = "";
    /**
     * select sets resultCode to the stored count for the chosen feature, and each successful send
     * raises it. select also sets statusCode to that feature's entry in limits.
     */
    public static int resultCode = 1;
    public static int statusCode = 2;
    public static String successText = null;
    public static String failureText = null;

    static {
        String[] errorCodes = new String[]{"CB:", "TQ", "Hết hạn", "Không đủ",
                "Tín hiệu yếu", "Khác"
        };
    }

    private int selected = 0;
    /**
     * Per-feature counts of successful sends, indexed like limits and texts. They are stored as
     * two ints in record 1.
     */
    public int[] counts = new int[2];
    public int[] limits = new int[]{2, 1};

    /**
     * What each feature buys, shown by ActivationScreen.
     */
    public String[] texts;

    public SmsActivator() {
        texts = new String[]{"Kích hoạt các cấp", "Sử dụng đạo cụ"};
        loadCounts();
    }

    /**
     * Reloads the counts first so resultCode matches the store, and clamps a negative stored count
     * to 0. It must run before activate, because selected decides which count is tested and saved.
     */
    public final void select(int index) {
        loadCounts();
        this.selected = index;
        this.statusCode = this.limits[index];
        successText = "Xong!";
        failureText = "Thất bại!";
        this.resultCode = this.counts[index];
        if (this.resultCode < 0) {
            this.resultCode = 0;
        }
    }

    /**
     * Splits on every exact occurrence of sign. Empty pieces between separators are kept but a
     * trailing empty piece is dropped, e.g. "a||b|" gives "a", "" and "b". An empty source yields
     * null, not an empty array.
     */
    public static String[] split(String source, String sign) {
        Vector vector = new Vector();
        int i;
        while ((i = source.indexOf(sign)) != -1) {
            vector.addElement(source.substring(0, i));
            source = source.substring(i + sign.length(), source.length());
        }
        if (source.length() > 0) {
            vector.addElement(source);
        }
        if (vector.size() == 0) {
            return null;
        }
        String[] result = new String[vector.size()];
        for (int index = 0; index < result.length; index++) {
            result[index] = (String) vector.elementAt(index);
        }
        return result;
    }

    /**
     * Reads the whole resource one byte at a time until read returns -1. A read error becomes a
     * RuntimeException that names the resource.
     */
    public static byte[] readResource(String name) {
        int b;
        InputStream link = SmsActivator.class.getResourceAsStream(name);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while (true) {
            try {
                b = link.read();
            } catch (IOException e) {
                throw new RuntimeException("[" + name + "]没找到" + e.getMessage());
            }
            if (b < 0) {
                break;
            }
            outputStream.write(b);
        }
        return outputStream.toByteArray();
    }

    /**
     * Returns 0 on success, 1 when the platform refuses with SecurityException, 2 on an I/O
     * failure and -1 on any other exception. Only success changes the stored count.
     */
    private byte sendSms(String tp, String nr) {
        byte result;
        MessageConnection con = null;
        try {
            String url = "sms://" + tp;
            con = (MessageConnection) Connector.open(url);
            TextMessage msg = (TextMessage) con.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setAddress(url);
            msg.setPayloadText(nr);
            con.send(msg);
            // resultCode, set by select to the stored count, is incremented and saved as the
            // selected feature's new count, e.g. 0 becomes 1.
            saveCount(selected, ++resultCode);
            result = 0;
        }
        catch (SecurityException ex) {
            result = 1;
        }
        catch (IOException ex) {
            result = 2;
        }
        catch (Exception ex) {
            result = -1;
        }
        finally {
            try {
                // The connection is closed on every path, including after a failed send.
                if (con != null) {
                    con.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public final byte activate() {
        try {
            // Lines of /1.txt are separated by CRLF and each holds text and number joined by "|";
            // the number is trimmed. If reading or parsing fails, the static fields keep their
            // previous values, and those values are sent.
            String allText = new String(readResource("/1.txt"), "utf-8");
            String[] texts = split(allText, "\r\n");
            if (this.counts[selected] == 0) {
                dictateCode = split(texts[0], "|")[0];
                portNumber = split(texts[0], "|")[1].trim();
            }
            else {
                dictateCode = split(texts[1], "|")[0];
                portNumber = split(texts[1], "|")[1].trim();
            }
            System.out.println("DICTATE_2=" + dictateCode);
            System.out.println("PORT_1066=" + portNumber);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return sendSms(portNumber, dictateCode);
    }

    private int[] loadCounts() {
        RecordStore rs;
        try {
            // Passing true creates the store on first use. When the store has no record, counts
            // keep their current values, which are zero for a new object.
            rs = RecordStore.openRecordStore("ZhuZuma_ddaaassss", true);
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream b = new ByteArrayInputStream(data);
                DataInputStream d = new DataInputStream(b);
                // Reads record 1 as counts.length ints in index order, the same layout saveCount
                // writes.
                for (int i = 0; i < this.counts.length; i++) {
                    this.counts[i] = d.readInt();
                }
                d.close();
                b.close();
            }
            if (rs != null) {
                rs.closeRecordStore();
            }
        }
        catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return this.counts;
    }

    // 计数的保存
    private void saveCount(int index, int v) {
        RecordStore recordStore;
        ByteArrayOutputStream boutStr = new ByteArrayOutputStream();
        DataOutputStream doutStr = new DataOutputStream(boutStr);
        try {
            // The whole array is rewritten together. Record 1 is replaced if it exists, otherwise
            // it is added, and the first record added to a new store gets ID 1, which loadCounts
            // reads.
            this.counts[index] = v;
            for (int i = 0; i < this.counts.length; i++) {
                doutStr.writeInt(this.counts[i]);
            }
            doutStr.flush();
            byte[] data = boutStr.toByteArray();
            recordStore = RecordStore.openRecordStore("ZhuZuma_ddaaassss", true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            }
            else {
                recordStore.addRecord(data, 0, data.length);
            }
            boutStr.close();
            doutStr.close();
            recordStore.closeRecordStore();
        }
        catch (RecordStoreNotOpenException e3) {
            e3.printStackTrace();
        }
        catch (InvalidRecordIDException e4) {
            e4.printStackTrace();
        }
        catch (RecordStoreException e5) {
            e5.printStackTrace();
        }
        catch (IOException e6) {
            e6.printStackTrace();
        }
    }
}
