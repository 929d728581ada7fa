/*
 * Keeps seven named high scores plus five general integer slots in a single RMS record. Scores sit
 * in iRec[5..11] in ascending order, with names in sRec[0..6] in the same order; addHiscore
 * replaces the lowest score and bubbles it upward. The constructor fills in defaults and loadInfo
 * then overwrites them from the store, writing the defaults first if the store is empty. saveInfo
 * writes both arrays back as one record.
 */
package game;

import javax.microedition.rms.RecordStore;

/// A class to handle storing high score records ///
public class Record {

    public int NOFHISCORES=7;
    /**
     * iRec slots below this index are general integers for saveInt and loadInt; the score table
     * starts here.
     */
    private int iFirstScore=5;
    private int iFirstName=0;
    private int iScoreCount;
    private int iNameCount;

    public int[] iRec;
    public String[] sRec;

    private static final String RECORD_NAME = "Argon3D";
    
    public Record(){
        iNameCount=iFirstName+NOFHISCORES;
        iScoreCount=iFirstScore+NOFHISCORES;
        sRec=new String[iNameCount];
        iRec=new int[iScoreCount];
        // fill in the default values //
        for(int i=0; i<iNameCount; i++)
            sRec[i]="AAA";
        for(int i=0; i<iScoreCount; i++)
            iRec[i]=0;
        loadInfo();
    }

    void addHiscore(int iNewScore,String sNewName){
        // A new score must be strictly above the lowest stored score, so ties do not enter.
        if(entersHiscore(iNewScore)){
            // The lowest entry is overwritten, then swapped upward with its name while the next
            // score is lower. For example, scores 10, 20, 30 with a new 25 put 25 in place of 10,
            // swap it past 20, and stop it below 30.
            iRec[iFirstScore]=iNewScore;
            sRec[iFirstName]=sNewName;
            int s=iFirstName;
            int iTemp;
            // sort it
            for(int i=iFirstScore; i<iScoreCount-1; i++,s++){
                if(iRec[i+1]<iRec[i]){
                    iTemp=iRec[i];
                    iRec[i]=iRec[i+1];
                    iRec[i+1]=iTemp;

                    String sTemp=sRec[s];
                    sRec[s]=sRec[s+1];
                    sRec[s+1]=sTemp;
                }else
                    i=iScoreCount;
            }
        }
    }

    boolean entersHiscore(int iScore){
        if(iRec[iFirstScore]<iScore)
            return true;
        return false;
    }

    public String getHiscorePseudo(int i){
        // Index 0 is the lowest score.
        return sRec[iFirstName+i];
    }

    public int getHiscoreScore(int i){
        return iRec[iFirstScore+i];
    }
    
    public static void kill(){
    	// Deletes the whole store, ignoring any error.
    	try{ RecordStore.deleteRecordStore(RECORD_NAME);
    	}catch(Exception e){}
    }
    
    public void loadInfo(){
        try {
            RecordStore rs = RecordStore.openRecordStore(RECORD_NAME,true);
            // Intitialize saverecord if it is empty
        	if(rs.getNumRecords()<=0)
        		saveInfo();
            byte[] data=rs.getRecord(1);
            // Layout: a 2-byte count, then each int as a sign byte (1 means negative) and three
            // base-128 digits, then a 2-byte name count, then each name as a 2-byte length and its
            // bytes. Base 128 keeps every byte in 0..127.
            int bytepos=2;			// skip first two bytes (iNumberof records)
            
            // The stored counts replace the ones the constructor computed.
            iScoreCount=data[0]*128+data[1];
            for (int i=0; i<iScoreCount; i++)
            {
            	iRec[i]=data[bytepos+1]*128*128+data[bytepos+2]*128+data[bytepos+3];
            	if(data[bytepos]==1)
            		iRec[i]=-iRec[i];
            	bytepos+=4;
            }
            iNameCount=data[bytepos]*128+data[bytepos+1];
            bytepos+=2;
            for (int i=0; i<iNameCount; i++)
            {
            	int sl=data[bytepos]*128+data[bytepos+1];
            	bytepos++;
            	bytepos++;
            	byte[] temp=new byte[sl];
            	for(int j=0;j<sl;j++)
            		temp[j]=data[bytepos++];
            	sRec[i]=new String(temp);
            	
            }
            
            rs.closeRecordStore();
            return;
            
        }
        catch (Exception e) {
            System.out.println("In loadInfo(recstore): Exception caught:"+e);
        }
    }

    int loadInt(int i){
        return iRec[i];
    }

    String loadString(int i){
        return sRec[i];
    }

    public void saveInfo(){
        try {
            RecordStore rs = RecordStore.openRecordStore(RECORD_NAME,true);
            // Intitialize saverecord if it is empty

            if(rs.getNumRecords()<=0)
            	rs.addRecord(new byte[]{0},0,1);
        	int bytepos=0;
        	int nameBytes=0;
        	for (int i=0; i<iNameCount; i++)
        	{
        		nameBytes+=2+(sRec[i]).length();
        	}
            byte[] data=new byte[1*2+iScoreCount*4+1*2+nameBytes];
            data[bytepos++]=(byte)(iScoreCount/128);
            data[bytepos++]=(byte)(iScoreCount%128);
            for (int i=0; i<iScoreCount; i++)
            {
            	int toget=iRec[i];
            	if (toget<0)
            	{
            		data[bytepos++]=1;
            		toget=-toget;
            	}
            		else
            			data[bytepos++]=0;
            	// For example, 300 is written as 0, 2, 44; magnitudes above 128^3-1 = 2097151 do
            	// not fit in three digits.
            	data[bytepos++]=(byte)(toget/128/128);
            	data[bytepos++]=(byte)((toget%(128*128))/128);
            	data[bytepos++]=(byte)(toget%128);
            }
            data[bytepos++]=(byte)(iNameCount/128);
            data[bytepos++]=(byte)(iNameCount%128);
            for (int i=0; i<iNameCount; i++)
            {
            	byte[] temp=sRec[i].getBytes();
            	int length=temp.length; 
            	data[bytepos++]=(byte)(length/128);
            	data[bytepos++]=(byte)(length%128);
            	for (int j=0; j<length; j++)
            		data[bytepos++]=temp[j];            	
            }

            rs.setRecord(1,data,0,data.length);
            rs.closeRecordStore();
            return;
        }
        catch (Exception e) {
            // Failures are only logged, and the values in memory stay as they were.
            System.out.println("In saveInfo(recstore): Exception caught:"+e);
        }
        return;
    }

    public void saveInt(int i,int iInt){
        // Only indices below 5 are accepted, so the score slots cannot be overwritten here.
        if (i<iFirstScore)
            iRec[i]=iInt;
        else
            return;
    }

    public void saveString(int i, String sString){
        if (i<iFirstName)
            sRec[i]=sString;
        else
            return;
    }
}
