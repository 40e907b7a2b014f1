/*
 * Loads a table of fixed-size text records from a resource and returns them by index, decoding
 * each as UTF-8 up to its first zero byte.
 */
package unnamed;

import java.io.DataInputStream;

public class TextTable {
    /*
     * Table 
     *
     */
    public int recordSize;
    public int count;
    private StringBuffer stringBuffer;
    private byte[] buffer;

    /* *************************************************************************
     * Constructor
     * *************************************************************************/
    public TextTable(String fileName) {
        DataInputStream inputReader = null;

        try {
            inputReader = new DataInputStream("".getClass().getResourceAsStream(fileName));
        } catch (Exception ex) {
            return;
        }

        try {
            // Layout: one unsigned byte of record size (0 to 255), a 4-byte record count, then
            // size times count record bytes. A read failure sets count to 0, so getString returns
            // "" for every index.
            recordSize = inputReader.readUnsignedByte();
            count = inputReader.readInt();
            buffer = new byte[recordSize * count];
            inputReader.readFully(buffer);

            stringBuffer = new StringBuffer(recordSize);

            inputReader.close();
        } catch (Exception ex) {
            count = 0;
        }

        inputReader = null;

        System.gc();
    }

    public String getString(int index) {
        if ((index < 0) || (index >= count)) {
            return "";
        }

        try {
            int i = index * recordSize;

            int len = 0;
            // Scans at most recordSize bytes: with size 16, index 2 starts at byte 32, and "Hi"
            // followed by a zero gives len 2; a record without a zero uses all 16 bytes.
            while ((len < recordSize) && (buffer[i] != 0)) {
                i++;
                len++;
            }

            return new String(buffer, index * recordSize, len, "UTF-8");
        } catch (Exception ex) {
        }

        return "";
    }
}
