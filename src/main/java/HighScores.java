/*
 * Keeps a ten-entry high-score table in two parallel static string arrays, seeded with defaults,
 * and stores it in a MIDP record store as one 13-byte record per entry. The constructor calls
 * load, which replaces the arrays only when the store holds exactly as many records as the table
 * has slots. save rebuilds the store from the arrays. qualifies tests a score against the last
 * entry, and addScore overwrites that entry and re-sorts, so qualifies is meant to be checked
 * before addScore.
 */
import javax.microedition.rms.RecordStore;

final public class HighScores {
	private String storeName = "BAHA";
	
	public static String[] names = { "Alma", "Bruno", "Cyril", "Dora", "Emil", "Freya", "Gus", "Hilda", "Ivo", "Juno" };
	public static String[] scores = { "100", "90", "80", "70", "60", "50", "40", "30", "20", "10" };
	
	public HighScores() {
		load();
		}
	
	private boolean load() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, false);
			}
		catch(Exception ex) {
			return false;
			}
		int numRecords = 0;
		try {
			numRecords = store.getNumRecords();
			}
		catch(Exception ex) {
			return false;
			}
		
		// Each record: 8 bytes of name followed by 5 score digits
		byte[] buffer = new byte[13];
		if(numRecords == HighScores.scores.length) {
			try {
				for(int i = 0; i < numRecords; i++) {
					// Record ids start at 1, so table slot i is read from record i + 1.
					store.getRecord(i + 1, buffer, 0);
					
					HighScores.names[i] = "";
					
					// Bytes below 31 are skipped, which drops the zero padding that save leaves
					// after names shorter than eight characters.
					for(int j = 0; j < 8; j++) {
						if(buffer[j] >= 31) {
							HighScores.names[i] = HighScores.names[i] + (char)buffer[j];
							}
						}
					
					// Each byte holds one digit value, and the digits are joined as text before
					// parsing; bytes 0,0,0,9,0 give "00090", which parses to 90.
					HighScores.scores[i] = "" + Integer.parseInt(("" + buffer[8] + buffer[9] + buffer[10] + buffer[11] + buffer[12]));
					}
				}
			catch(Exception ex) {
				return false;
				}
			}
		
		try {
			store.closeRecordStore();
			return true;
			}
		catch(Exception ex) {
			return false;
			}
		}
	
	final public boolean save() {
		try {
			// Deleting first lets the open below start from an empty store; a failed delete, for
			// instance when no store exists yet, is ignored.
			RecordStore.deleteRecordStore(storeName);
			}
		catch(Exception ex) {
			}
		
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			}
		catch(Exception ex) {
			return false;
			}
		
		byte[][] data = new byte[HighScores.scores.length][12 + 1];
		for(int i = 0; i < HighScores.scores.length; i++) {
			int score = Integer.parseInt(HighScores.scores[i]);
			for(int j = 0; j < HighScores.names[i].length(); j++) {
				data[i][j] = (byte)HighScores.names[i].charAt(j);
				}
			// Splits the score into five decimal digits, one per byte; for 1234 the bytes are
			// 0,1,2,3,4.
			data[i][8] = (byte)(score / 10000);
			score = score % 10000;
			data[i][9] = (byte)(score / 1000);
			score = score % 1000;
			data[i][10] = (byte)(score / 100);
			score = score % 100;
			data[i][11] = (byte)(score / 10);
			score = score % 10;
			data[i][12] = (byte)score;
			}
		
		int numRecords = 0;
		boolean saved = true;
		try {
			numRecords = store.getNumRecords();
			}
		catch(Exception ex) {
			return false;
			}
		// The setRecord branch runs only if the delete above left records behind; otherwise
		// records are appended in table order, giving ids 1 to 10.
		if(numRecords != 0) {
			try {
				for(int i = 0; i < data.length; i++) {
					store.setRecord(i + 1, data[i], 0, data[i].length);
					}
				}
			catch(Exception ex) {
				// A write failure is only noted, so the store is still closed before returning.
				saved = false;
				}
			}
		else {
			try {
				for(int i = 0; i < data.length; i++) {
					store.addRecord(data[i], 0, data[i].length);
					}
				}
			catch(Exception ex) {
				saved = false;
				}
			}
		
		try {
			store.closeRecordStore();
			return saved;
			}
		catch(Exception ex) {
			return false;
			}
		}
	
	public static boolean qualifies(int score) {
		boolean result = false;
		// Ties with the lowest entry also qualify.
		if(score >= Integer.parseInt(HighScores.scores[HighScores.scores.length - 1])) {
			result = true;
			}
		return result;
		}
	
	public static void addScore(String name, int score) {
		// The new score replaces the lowest entry, then an exchange sort orders the table by
		// numeric value, highest first, swapping names with scores; adding 25 to a table ending
		// 20,10 leaves 25 above 20.
		HighScores.scores[HighScores.scores.length - 1] = "" + score;
		HighScores.names[HighScores.scores.length - 1] = "" + name;
		String tempString1;
		String tempString2;
		for(int i = 0; i < HighScores.scores.length; i++) {
			for(int j = i + 1; j < HighScores.scores.length; j++) {
				if(Integer.parseInt(HighScores.scores[i]) < Integer.parseInt(HighScores.scores[j])) {
					tempString1 = HighScores.scores[i];
					HighScores.scores[i] = HighScores.scores[j];
					HighScores.scores[j] = tempString1;
					tempString2 = HighScores.names[i];
					HighScores.names[i] = HighScores.names[j];
					HighScores.names[j] = tempString2;
					}
				}
			}
		}
	}
