/*
 * Keeps named records in one RMS record store. A reader calls open(), then isEmpty(), then the
 * read methods in the order the values were written. A writer calls beginRecord, then the write
 * methods in that same order, then save. Both open and save search the store through findRecord,
 * which also stores the matching record's stream in the shared field in. Each call opens the
 * store, creating it when absent, and closes it in a finally block, so no handle stays open
 * between calls.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Named records in one RMS record store. Each record starts with its name, then the values in the
 * order they were written. open() finds the record named recordName for reading; beginRecord and
 * save write one, replacing an older record of the same name.
 */
public final class SettingsStore
{
  private String storeName;
  private String recordName;
  private DataInputStream in;
  private ByteArrayOutputStream buffer;
  private DataOutputStream out;
  
  public SettingsStore(String storeName, String recordName)
  {
    this.storeName = storeName;
    this.recordName = recordName;
  }
  
  /**
   * Returns the id of the record named name, or 0 when the store holds none.
   */
  private int findRecord(RecordStore store, String name)
    throws RecordStoreException, IOException
  {
    // Record ids start at 1, and getNextRecordID is one past the highest id handed out, so this
    // loop covers every id. Ids freed by deletion make getRecord throw, and the catch skips them.
    for (int id = 1; id < store.getNextRecordID(); id++)
    {
      byte[] data;
      try
      {
        data = store.getRecord(id);
      }
      catch (RecordStoreException e)
      {
        continue;
      }
      DataInputStream record = new DataInputStream(new ByteArrayInputStream(data));
      // readUTF reads the name that beginRecord wrote with writeUTF. On a match the stream is kept
      // past the name, so the read methods start at the first value.
      if (record.readUTF().equals(name))
      {
        this.in = record;
        return id;
      }
    }
    // Ids start at 1, so 0 always means no match.
    return 0;
  }
  
  public final void open()
    throws RecordStoreException, IOException
  {
    // The flag true creates the store when it is absent, so a first run finds it empty instead of
    // failing.
    RecordStore store = RecordStore.openRecordStore(this.storeName, true);
    try
    {
      // The returned id is not used; only findRecord setting in on a match matters here.
      findRecord(store, this.recordName);
    }
    finally
    {
      store.closeRecordStore();
    }
  }
  
  public final boolean isEmpty()
  {
    // True until some findRecord call on this object has matched; a later miss does not reset in.
    return this.in == null;
  }
  
  public final byte readByte()
    throws IOException
  {
    return this.in.readByte();
  }
  
  public final boolean readBoolean()
    throws IOException
  {
    return this.in.readBoolean();
  }
  
  public final long readLong()
    throws IOException
  {
    return this.in.readLong();
  }
  
  public final void beginRecord(String name)
    throws IOException
  {
    // Keeping the name makes save look up and replace this record, not the one named in the
    // constructor.
    this.recordName = name;
    this.buffer = new ByteArrayOutputStream();
    this.out = new DataOutputStream(this.buffer);
    this.out.writeUTF(name);
  }
  
  public final void writeByte(int value)
    throws IOException
  {
    this.out.writeByte(value);
  }
  
  public final void writeBoolean(boolean value)
    throws IOException
  {
    this.out.writeBoolean(value);
  }
  
  public final void writeLong(long value)
    throws IOException
  {
    this.out.writeLong(value);
  }
  
  public final void save()
    throws RecordStoreException, IOException
  {
    // buffer is set only by beginRecord, so that call must come first.
    byte[] data = this.buffer.toByteArray();
    RecordStore store = RecordStore.openRecordStore(this.storeName, true);
    try
    {
      // The lookup also points in at the older copy of the record, when there is one.
      int id = findRecord(store, this.recordName);
      if (id == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(id, data, 0, data.length);
      }
    }
    finally
    {
      store.closeRecordStore();
    }
  }
}
