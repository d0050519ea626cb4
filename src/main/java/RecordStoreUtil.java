/*
 * Keeps one byte array in the MIDP record store STORE_NAME as record 1, overwriting it on save and
 * returning it on load. Each public call opens the store, creating it if absent, into the shared
 * static field that getRecordCount reads, and closes it when no exception occurs; exceptions are
 * printed, not thrown.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStoreUtil {
    private static RecordStore store = null;
    private static final String STORE_NAME = "Tumulus";
    
    public static void saveRecord(byte[] data) {
		if (data == null) return;
    	try {
			store = RecordStore.openRecordStore(STORE_NAME, true);
    		if (getRecordCount() > 0) {
    			store.setRecord(1, data, 0, data.length);
    		} else {
    			store.addRecord(data, 0, data.length);
    		}		
			store.closeRecordStore();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}   	 
    }

    private static byte getRecordCount() {		
    	byte recordNum = 0;
    	try {
    		recordNum = (byte)store.getNumRecords();
    	} catch (RecordStoreNotOpenException e) {
    		e.printStackTrace();
    	}
    	return recordNum;
    }
    
    public static byte[] loadRecord() {
    	byte[] saved = null;
    	try {
    		store = RecordStore.openRecordStore(STORE_NAME, true);   	
    		// saved stays null if the store holds no records or any call throws.
    		if (getRecordCount() > 0) {
    			saved = store.getRecord(1);
    		}
    		store.closeRecordStore();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}  	
    	return saved;
    }
}
