/*
 * Stores named strings in a record store opened, or created, by file name. Each record is the name
 * directly followed by its data, and save and load find it by scanning for the first record whose
 * text starts with the name. Errors are swallowed; load then returns an empty string.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper
{
    private RecordStore rs;


    public RecordStoreHelper(String file)
    {
        try
        {
            rs = RecordStore.openRecordStore(file, true);
        }
        catch (Exception ex) {}
    }


    public final void close()
    {
        try
        {
            rs.closeRecordStore();
        }
        catch (Exception ex) {}
    }


    public final void save(String name, String recordData)
    {
        try
        {
            int id = findRecordId(name);
            byte[] data = (name + recordData).getBytes();
            if (id == -1)
            {
                rs.addRecord(data, 0, data.length);
            }
            else
                rs.setRecord(id, data, 0, data.length);
        }
        catch (Exception ex) {}
    }


    public final String load(String name)
    {
        String s = "";
        try
        {
            int id = findRecordId(name);
            if (id >= 0)
            {
                byte[] rawData = rs.getRecord(id);
                s = new String(rawData, 0, rawData.length);
                // Drops the name prefix: save("lvl", "42") writes "lvl42", and load("lvl") returns
                // "42".
                s = s.substring(name.length());
            }
        }
        catch (Exception ex) {}
        return s;
    }


    private int findRecordId(String name)
    {
        int id = -1;
        try
        {
            RecordEnumeration e = rs.enumerateRecords(null, null, true);
            while (e.hasNextElement())
            {
                int nid = e.nextRecordId();
                byte[] rawData = rs.getRecord(nid);
                String s = new String(rawData, 0, rawData.length);
                // This is a prefix test, so a name also matches a record saved under a longer name
                // that starts with it, such as "lvl" matching "lvl2...".
                if (s.startsWith(name))
                {
                    id = nid;
                    break;
                }
            }
            e.destroy();
        }
        catch (Exception ex) {}
        return id;
    }
}
