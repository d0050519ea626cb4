import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads arrays from binary resource files.
 */
public class ResourceReader {
	/**
	 * anchor.getClass() is Object, so a relative name resolves against the java.lang package, and
	 * fileName needs a leading '/'.
	 */
	private static Object anchor = new Object();

	/**
	 * Read short array from binary file
	 * after a 20-byte header
	 * 
	 * @param fileName the path to file
	 * 
	 * @return short[][] read from file
	 */
	public static short[][] readShortMatrix(String fileName) {
		short[][] shortArray = null;
		try {			
			InputStream inStream = anchor.getClass().getResourceAsStream(fileName);
			DataInputStream dataStream = new DataInputStream(inStream);
			dataStream.skip(20);
			// The count is little-endian: the low byte is masked and the high byte shifted, so
			// bytes 0x34, 0x12 give 0x1234 = 4660. readShort would read it big-endian.
			short shortLength = (short) ((dataStream.readByte() & 0x00FF)
					| (dataStream.readByte() << 8));
			// The array is allocated before the rows are read, so on a read error it is returned
			// with the unread cells left 0 or null. A missing resource returns null.
			shortArray = new short[shortLength][4];
			for (int i = 0; i < shortLength; i++)
				for (int j = 0; j < 4; j++)
					shortArray[i][j] = (short) ((dataStream.readByte() & 0x00FF)
							| (dataStream.readByte() << 8));
			dataStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shortArray;
	}

	/**
	 * Read short array from binary file
	 * after a 20-byte header.
	 * Each entry holds its own number of rows.
	 * 
	 * @param fileName the path to file
	 * 
	 * @return short[][][] read from file
	 */
	static public short[][][] readShortCube(String fileName) {
		short[][][] shortArray = null;
		try {			
			InputStream inStream = anchor.getClass().getResourceAsStream(fileName);
			DataInputStream dataStream = new DataInputStream(inStream);
			dataStream.skip(20);
			short shortLength = (short) ((dataStream.readByte() & 0x00FF)
					| (dataStream.readByte() << 8));
			shortArray = new short[shortLength][][];
			for (int i = 0; i < shortLength; i++) {
				// Each entry's row count is a single signed byte, followed by that many 3-short
				// rows.
				short subLength = dataStream.readByte();
				shortArray[i] = new short[subLength][3];
				for (int j = 0; j < subLength; j++)
					for (int k = 0; k < 3; k++)
						shortArray[i][j][k] = (short) ((dataStream.readByte() & 0x00FF)
								| (dataStream.readByte() << 8));
			}
			dataStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shortArray;
	}

	/**
	 * Read byte array from binary file
	 * after a 20-byte header
	 * 
	 * @param fileName the path to file
	 * 
	 * @return byte[][] read from file
	 */
	static public byte[][] readByteMatrix(String fileName) {
		byte[][] byteArray = null;
		try {			
			InputStream inStream = anchor.getClass().getResourceAsStream(fileName);
			DataInputStream dataStream = new DataInputStream(inStream);
			dataStream.skip(20);
			short shortLength = (short) ((dataStream.readByte() & 0x00FF)
					| (dataStream.readByte() << 8));
			byteArray = new byte[shortLength][];
			for (int i = 0; i < shortLength; i++) {
				// Each entry has a 26-byte header: 20 skipped bytes, one count byte, then 5
				// skipped bytes.
				dataStream.skip(20);
				short subLength = dataStream.readByte();
				byteArray[i] = new byte[subLength * 4];
				dataStream.skip(5);
				// Each row is 22 bytes in the file: 3 kept, 1 skipped, 1 kept, 17 skipped. Its 4
				// kept bytes are packed at j * 4 in one flat array.
				for (int j = 0; j < subLength; j++) {
					byteArray[i][j * 4] = dataStream.readByte();
					byteArray[i][j * 4 + 1] = dataStream.readByte();
					byteArray[i][j * 4 + 2] = dataStream.readByte();
					dataStream.skip(1);
					byteArray[i][j * 4 + 3] = dataStream.readByte();
					dataStream.skip(17);
				}
			}
			dataStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteArray;
	}

	/**
	 * Read byte array from binary file
	 * after a 20-byte header.
	 * Each entry holds its own number of 4-byte rows.
	 * 
	 * @param fileName the path to file
	 * 
	 * @return byte[][][] read from file
	 */
	static public byte[][][] readByteCube(String fileName) {
		byte[][][] byteArray = null;
		try {			
			InputStream inStream = anchor.getClass().getResourceAsStream(fileName);
			DataInputStream dataStream = new DataInputStream(inStream);
			dataStream.skip(20);
			short shortLength = (short) ((dataStream.readByte() & 0x00FF)
					| (dataStream.readByte() << 8));
			byteArray = new byte[shortLength][][];
			for (int i = 0; i < shortLength; i++) {
				dataStream.skip(20);
				short subLength = dataStream.readByte();
				byteArray[i] = new byte[subLength][4];
				dataStream.skip(5);
				// Each row is 22 bytes in the file: 14 skipped, then 4 kept bytes, each followed
				// by one skipped byte.
				for (int j = 0; j < subLength; j++) {
					dataStream.skip(14);
					byteArray[i][j][0] = dataStream.readByte();
					dataStream.skip(1);
					byteArray[i][j][1] = dataStream.readByte();
					dataStream.skip(1);
					byteArray[i][j][2] = dataStream.readByte();
					dataStream.skip(1);
					byteArray[i][j][3] = dataStream.readByte();
					dataStream.skip(1);
				}
			}
			dataStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteArray;
	}
}
