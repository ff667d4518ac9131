import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a resource of the jar, either as one UTF-8 text or byte by byte. A missing resource
 * fails on the first read.
 */
public final class DataReader
{
  private DataInputStream in;
  
  public DataReader(String path)
  {
    this.in = new DataInputStream(getClass().getResourceAsStream(path));
  }
  
  public final String readAll()
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[512];
    int count;
    while ((count = this.in.read(buffer)) > 0) {
      out.write(buffer, 0, count);
    }
    return new String(out.toByteArray(), "UTF-8");
  }
  
  public final byte readByte()
    throws IOException
  {
    return this.in.readByte();
  }
  
  public final void close()
    throws IOException
  {
    this.in.close();
  }
}
