/*
 * Wraps another input stream so that at most a fixed number of bytes can be read or skipped from
 * where the wrapped stream currently stands, letting callers treat one segment of a file as a
 * separate stream. The position field counts bytes consumed through this wrapper, and every read,
 * skip and available call is capped by length minus position. Mark and reset save and restore that
 * count alongside the wrapped stream's own mark. Closing is inherited from FilterInputStream, so
 * it closes the wrapped stream too.
 */
package com.ni.eseries.aa.devicemgt.internal;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @description
 * 
 * <b>DESCRIPTION:</b> <BR>
 * This class creates an input stream of a fixed size within another input stream.  This allows us to visit
 * separate segments of a file without reading another segment.  A virtual file-within-a-file structure.
 * 
 * <P>
 * 
 * <b>NOTES/ASSUMPTIONS:</b> <BR>
 * We must know the length of the segment.
 * 
 * <P>
 * 
 * <b>REFERENCE:</b> <BR>
 * None.
 *
 */
@ApiModel (
		 
	      description = "DESCRIPTION: <BR> This class creates an input stream of a fixed size within another input stream.  " +
	      		"This allows us to visit separate segments of a file without reading another segment.  A virtual file-within-a-file structure." +
	      		"  <P> " +
	      		"NOTES/ASSUMPTIONS: <BR> We must know the length of the segment." +
	      		"  <P> "  +
	      		"REFERENCE: <BR> None."
	      		)
	      
public class FixedLengthInputStream
  extends
    FilterInputStream
{
  // Same value InputStream uses to signal end of data.
  @ApiModelProperty (
	      required = true,
	      value = "")
  public final static int EOF = -1;

  @ApiModelProperty (
	      required = true,
	      value = "")
  protected long length = 0L;

  // Bytes consumed so far; it only grows through reads and skips, and reset can move it back to
  // the marked value.
  @ApiModelProperty (
	      required = true,
	      value = "")
  protected long position = 0L;

  // Position saved by mark so reset can restore the count to match the wrapped stream.
  @ApiModelProperty (
	      required = true,
	      value = "")
  protected long bytesReadAtMark = 0L;
  
  
  
  /* ****************************************************************************************************************
   * FixedLengthInputStream()
   */
  public FixedLengthInputStream(InputStream in, long length)
  {
    // The limit is counted from the wrapped stream's current position, not from its start.
    super(in);
    this.length = length;
  }

  
  
  /* ****************************************************************************************************************
   * read()
   */
  @Override
  public int read()
    throws IOException
  {
    int bytesRead = 0;
    
    //
    // No more bytes to read
    if (position >= length) 
    {
      return EOF;
    }

    // Position advances only when a byte was actually returned, so a wrapped stream ending early
    // leaves the remaining budget unchanged.
    bytesRead = super.read();
    if (bytesRead != EOF)
    {
      position++;
    }
    
    //
    // Success!
    return bytesRead;
  }
  
  
  
  /* ****************************************************************************************************************
   * read(byte[] buffer)
   */
  @Override
  public int read(byte[] buffer)
    throws IOException
  {
    return read(buffer, 0, buffer.length);
  }

  
  
  /* ****************************************************************************************************************
   * read(byte[] buffer, int offset, int length)
   */
  @Override
  public int read(byte[] buffer, int offset, int length)
    throws IOException
  {
    int bytesRead = 0;
    
    //
    // No more bytes to read
    if (position >= this.length) 
    {
      return EOF;
    }

    // The request is capped by the remaining budget: with length 10 and position 8, a 100-byte
    // read asks the wrapped stream for at most 2 bytes.
    bytesRead = super.read(buffer, offset, Math.min(length, bytesAvailableInInt()));
    if (bytesRead != EOF)
    {
      position += bytesRead;
    }
    
    //
    // Success!
    return bytesRead;
  }
  
  
  
  /* ****************************************************************************************************************
   * skip()
   */
  @Override
  public long skip(long bytesToSkip)
    throws IOException
  {
    long bytesSkipped = 0;
    
    // Skipping past the segment end is capped, and position advances by the count the wrapped
    // stream reports as skipped.
    bytesSkipped = super.skip(Math.min(bytesToSkip, bytesAvailableInLong()));
    position += bytesSkipped;

    // Success!
    return bytesSkipped;
  }

  
  
  /* ****************************************************************************************************************
   * available()
   */
  @Override
  public int available()
    throws IOException
  {
    // Reports the smaller of the wrapped stream's estimate and the bytes left in the segment.
    int available = Math.min(super.available(), bytesAvailableInInt());

    return available;
  }

  
  
  /* ****************************************************************************************************************
   * mark()
   */
  @Override
  public void mark(int readlimit)
  {
    // Records position before delegating, so a later reset restores the count that matches the
    // marked point.
    bytesReadAtMark = position;
    super.mark(readlimit);
  }

  
  
  /* ****************************************************************************************************************
   * reset()
   */
  @Override
  public void reset()
    throws IOException
  {
    // The wrapped stream resets first; if it throws, position keeps its current value.
    super.reset();
    position = bytesReadAtMark;
  }
  
  
  
  /* ****************************************************************************************************************
   * bytesAvailableInInt()
   */
  protected int bytesAvailableInInt()
  {
    int bytesAvailable = 0;
    
    // Clamps to Integer.MAX_VALUE because read and available take int sizes; a 3 GiB segment with
    // nothing read yet reports Integer.MAX_VALUE.
    bytesAvailable = length - position > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) (length - position);
    
    return bytesAvailable;
  }

  
  
  /* ****************************************************************************************************************
   * bytesAvailableInLong()
   */
  protected long bytesAvailableInLong()
  {
    long bytesAvailable = 0;
    
    bytesAvailable = length - position;
    
    return bytesAvailable;
  }
}
