/*
 * Holds one volume's I/O performance counters as a plain bean that JAXB can marshal as a root XML
 * element and that Swagger documents through the field annotations. Identifiers for the volume,
 * volume group, controller, array and workload sit beside numeric counters for reads, writes,
 * other operations, cache hits, redundancy-check errors, queue depth, flash cache and prefetch.
 * Nearly every accessor only reads or writes its own field. The exception is setWriteHitOps, which
 * also overwrites writeCacheHitOps, so the order of that call and setWriteCacheHitOps decides what
 * writeCacheHitOps ends up holding.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel( description="A single Volume I/O performance statistics. Note: the DELETE method clears all statistics for all volumes." )
public class VolumeIOStats extends ModelStatistics
{
   /**
    * volumeGroupId and controllerId are private and reachable only through their accessors near
    * the end of the class. Most other identifiers and counters are package-private, so classes in
    * this package can also assign them directly without going through a setter.
    */
   @ApiModelProperty( required = true, value="" )
   private String volumeGroupId;

   @ApiModelProperty( required = true, value="" )
   private String controllerId;

   @ApiModelProperty( required = true, value="" )
   String volumeId;

   @ApiModelProperty( required = true, value="" )
   String arrayId;

   @ApiModelProperty( required = true, value="" )
   String arrayWwn;

   @ApiModelProperty( required = true, value="" )
   String volumeGroupWwn;

   @ApiModelProperty( required = true, value="" )
   String volumeName;

   @ApiModelProperty( required = true, value="" )
   String volumeWwn;

   @ApiModelProperty( required = true, value="The associated workload id")
   String     workloadId;

   /**
    * Counters are stored as doubles, so whole numbers stay exact only up to 2^53 (about 9.0e15);
    * beyond that, adding 1 may leave the stored value unchanged.
    */
   @ApiModelProperty( required = true, value="" )
   double readOps;
   @ApiModelProperty( required = true, value="Number of read operations that hit cache")
   double readHitOps;
   @ApiModelProperty( required = true, value="Number of bytes read from cache")
   double readHitBytes;
   @ApiModelProperty( required = true, value="" )
   double readTimeTotal;
   @ApiModelProperty( required = true, value="" )
   double readHitTimeTotal;
   @ApiModelProperty( required = true, value="" )
   double writeOps;
   /**
    * Duplicates writeHitOps. setWriteHitOps writes both fields, whereas setWriteCacheHitOps writes
    * only this one.
    */
   @ApiModelProperty( required = true, value="A redundant field to write Hit Ops" )
   double writeCacheHitOps;
   @ApiModelProperty( required = true, value="" )
   double writeTimeTotal;
   @ApiModelProperty( required = true, value="" )
   double writeHitTimeTotal;
   @ApiModelProperty( required = true, value="" )
   double errRedundancyChkIndeterminateReads;
   @ApiModelProperty( required = true, value="" )
   double errRedundancyChkRecoveredReads;
   @ApiModelProperty( required = true, value="" )
   double errRedundancyChkUnrecoveredReads;

   /**
    * otherOps and its time total, max and sum of squares follow the same naming pattern as the
    * read and write groups below, so the same per-operation arithmetic can be applied to them.
    */
   @ApiModelProperty( required = true, value="" )
   double idleTime;
   @ApiModelProperty( required = true, value="" )
   double otherOps;
   @ApiModelProperty( required = true, value="" )
   double otherTimeMax;
   @ApiModelProperty( required = true, value="" )
   double otherTimeTotal;
   @ApiModelProperty( required = true, value="" )
   double otherTimeTotalSq;
   @ApiModelProperty( required = true, value="" )
   double readBytes;
   @ApiModelProperty( required = true, value="" )
   double readHitTimeMax;
   @ApiModelProperty( required = true, value="" )
   double readHitTimeTotalSq;
   @ApiModelProperty( required = true, value="" )
   double readTimeMax;
   @ApiModelProperty( required = true, value="" )
   double readTimeTotalSq;
   @ApiModelProperty( required = true, value="" )
   double writeBytes;
   @ApiModelProperty( required = true, value="Number of bytes written to cache" )
   double writeHitBytes;
   @ApiModelProperty( required = true, value="Number of write operations that hit cache")
   double writeHitOps;
   @ApiModelProperty( required = true, value="" )
   double writeHitTimeMax;
   @ApiModelProperty( required = true, value="" )
   double writeHitTimeTotalSq;
   @ApiModelProperty( required = true, value="" )
   double writeTimeMax;
   @ApiModelProperty( required = true, value="" )
   double writeTimeTotalSq;

   @ApiModelProperty( required = true, value="Total channel queue depth." )
   private double queueDepthTotal;
   @ApiModelProperty( required = true, value="Maximum channel queue depth." )
   private double queueDepthMax;

   @ApiModelProperty( required = true, value="" )
   private double randomIosTotal;  // This is the number of I/Os that do not have a close prior I/O
   @ApiModelProperty( required = true, value="" )// [in bytes]
   private double randomBytesTotal;
   @ApiModelProperty( required = true, value="" )
   private double cacheWriteWaitHitIops;
   @ApiModelProperty( required = true, value="" )
   private double cacheWriteWaitHitBytes;

   /**
    * Must remain a compile-time constant built only from string literals, because it is used as an
    * annotation attribute value below. The unit of fullStripeWriteBytes therefore depends on the
    * storage system's firmware, and this class stores whatever value it receives without
    * converting it.
    */
   private static final String fullStripeWriteErrorDescription =
         "Storage-systems running a firmware version prior to 08.40.+ / 11.40.+ will have this field"
         + " represent the number of stripes that use a full stripe write algorithm."
         + " storage-systems running a firmware version greater than or equal to 08.40.+ / 11.40.+"
         + " will have this field represent the number bytes that are written in a full stripe write"
         + " algorithm.";
   @SuppressWarnings( "checkstyle:LineLength" )
   @ApiModelProperty( required = true, value=fullStripeWriteErrorDescription )
   private double fullStripeWriteBytes;

   @ApiModelProperty( required = true, value="" )
   private double totalIosShipped;
   @ApiModelProperty( required = true, value="" )
   private double totalBlksEvicted;
   @ApiModelProperty( required = true, value="" )
   private double cacheBlksInUse;

   @ApiModelProperty( required = true, value="The number of pre-fetched bytes that are ultimately read by the host" )
   private double prefetchHitBytes;
   
   /**
    * prefetchMissBytes is the only counter held as a long, so its accessors take and return long
    * and cannot carry fractional values, unlike every other counter here.
    */
   @ApiModelProperty( value="The number of pre-fetched bytes that are evicted from cache without being read by the host.", required = true )
   @XmlElement( required = true )
   private long prefetchMissBytes;
   
   /**
    * required = true marks the element as mandatory in a schema generated from this class. Without
    * a schema set on the unmarshaller, a document that omits the element is still accepted, and
    * the field keeps its default of 0.
    */
   @ApiModelProperty( value="The number of flash cache read hit operations.", required = true )
   @XmlElement( required = true )
   private double flashCacheReadHitOps;
   @ApiModelProperty( value="The number of flash cache read hit bytes.", required = true )
   @XmlElement( required = true )
   private double flashCacheReadHitBytes;
   @ApiModelProperty( value="The sum of all response times for all reads that have cache hits, in microseconds", required = true )
   @XmlElement( required = true )
   private double flashCacheReadHitTimeTotal;
   @ApiModelProperty( value="Maximum I/O time in microseconds for any one read I/O that has a cache hit", required = true )
   @XmlElement( required = true )
   private double flashCacheReadHitTimeMax;
   /**
    * With the sum and the sum of squares of n response times, variance is totalSq/n - (total/n)^2,
    * and n here is flashCacheReadHitOps. For example, two hits of 100 and 300 microseconds give
    * total 400 and totalSq 100000. That yields 50000 - 200^2 = 10000, a standard deviation of 100.
    */
   @ApiModelProperty( value="The sum of the squares of the response times for all reads that have cache hits, in microseconds (used for standard deviation).", required = true )
   @XmlElement( required = true )
   private double flashCacheReadHitTimeTotalSq;
      
   /**
    * The accessors copy values in and out with no validation. Null identifiers, negative counters,
    * NaN and infinities are all stored and returned exactly as given.
    */
   public String getVolumeId()
   {
      return volumeId;
   }

   public void setVolumeId( String volumeId )
   {
      this.volumeId = volumeId;
   }

   public String getArrayId()
   {
      return arrayId;
   }

   public void setArrayId( String arrayId )
   {
      this.arrayId = arrayId;
   }

   public String getArrayWwn() {
		return arrayWwn;
	}

	public void setArrayWwn(String arrayWwn) {
		this.arrayWwn = arrayWwn;
	}

   public String getVolumeGroupWwn()
   {
      return volumeGroupWwn;
   }

   public void setVolumeGroupWwn( String volumeGroupWwn ) {
		this.volumeGroupWwn = volumeGroupWwn;
	}

   public String getVolumeName()
   {
      return volumeName;
   }

   public void setVolumeName(String volumeName)
   {
      this.volumeName = volumeName;
   }

   public String getVolumeWwn()
   {
      return volumeWwn;
   }

   public void setVolumeWwn(String volumeWwn)
   {
      this.volumeWwn = volumeWwn;
   }

   public double getReadOps()
   {
      return readOps;
   }

   public void setReadOps(double readOps)
   {
      this.readOps = readOps;
   }

   /**
    * readHitOps counts the reads that hit cache, so readHitOps/readOps gives a hit ratio. For
    * example, 30 hits out of 120 reads gives 0.25, while readOps of 0 yields NaN or infinity under
    * double division rather than an exception.
    */
   public double getReadHitOps()
   {
      return readHitOps;
   }

   public void setReadHitOps(double readCacheHitOps)
   {
      this.readHitOps = readCacheHitOps;
   }

   public double getReadTimeTotal()
   {
      return readTimeTotal;
   }

   public void setReadTimeTotal(double readServiceTimeTotal)
   {
      this.readTimeTotal = readServiceTimeTotal;
   }

   public double getReadHitTimeTotal()
   {
      return readHitTimeTotal;
   }

   public void setReadHitTimeTotal(double readCacheHitTimeTotal)
   {
      this.readHitTimeTotal = readCacheHitTimeTotal;
   }

   public double getWriteOps()
   {
      return writeOps;
   }

   public void setWriteOps(double writeOps)
   {
      this.writeOps = writeOps;
   }

   /**
    * Returns whichever of setWriteHitOps or setWriteCacheHitOps wrote last. It equals
    * getWriteHitOps only when setWriteHitOps was the later of the two calls.
    */
   public double getWriteCacheHitOps()
   {
      return this.writeCacheHitOps;
   }

   public double getWriteTimeTotal()
   {
      return writeTimeTotal;
   }

   public void setWriteTimeTotal(double writeServiceTimeTotal)
   {
      this.writeTimeTotal = writeServiceTimeTotal;
   }

   public double getWriteHitTimeTotal()
   {
      return writeHitTimeTotal;
   }

   public void setWriteHitTimeTotal(double writeCacheHitTimeTotal)
   {
      this.writeHitTimeTotal = writeCacheHitTimeTotal;
   }

   public double getErrRedundancyChkIndeterminateReads()
   {
      return errRedundancyChkIndeterminateReads;
   }

   public void setErrRedundancyChkIndeterminateReads(double errRedundancyChkIndeterminateReads)
   {
      this.errRedundancyChkIndeterminateReads = errRedundancyChkIndeterminateReads;
   }

   public double getErrRedundancyChkRecoveredReads()
   {
      return errRedundancyChkRecoveredReads;
   }

   public void setErrRedundancyChkRecoveredReads(double errRedundancyChkRecoveredReads)
   {
      this.errRedundancyChkRecoveredReads = errRedundancyChkRecoveredReads;
   }

   public double getErrRedundancyChkUnrecoveredReads()
   {
      return errRedundancyChkUnrecoveredReads;
   }

   public void setErrRedundancyChkUnrecoveredReads(double errRedundancyChkUnrecoveredReads)
   {
      this.errRedundancyChkUnrecoveredReads = errRedundancyChkUnrecoveredReads;
   }

   public double getIdleTime()
   {
      return idleTime;
   }

   public void setIdleTime( double idleTime )
   {
      this.idleTime = idleTime;
   }

   public double getOtherOps()
   {
      return otherOps;
   }

   public void setOtherOps( double otherOps )
   {
      this.otherOps = otherOps;
   }

   public double getOtherTimeMax()
   {
      return otherTimeMax;
   }

   public void setOtherTimeMax( double otherTimeMax )
   {
      this.otherTimeMax = otherTimeMax;
   }

   public double getOtherTimeTotal()
   {
      return otherTimeTotal;
   }

   public void setOtherTimeTotal( double otherTimeTotal )
   {
      this.otherTimeTotal = otherTimeTotal;
   }

   public double getOtherTimeTotalSq()
   {
      return otherTimeTotalSq;
   }

   public void setOtherTimeTotalSq( double otherTimeTotalSq )
   {
      this.otherTimeTotalSq = otherTimeTotalSq;
   }

   public double getReadBytes()
   {
      return readBytes;
   }

   public void setReadBytes( double readBytes )
   {
      this.readBytes = readBytes;
   }

   public double getReadHitBytes()
   {
      return readHitBytes;
   }

   public void setReadHitBytes( double readHitBytes )
   {
      this.readHitBytes = readHitBytes;
   }

   public double getReadHitTimeMax()
   {
      return readHitTimeMax;
   }

   public void setReadHitTimeMax(double readHitTimeMax)
   {
      this.readHitTimeMax = readHitTimeMax;
   }

   public double getReadHitTimeTotalSq()
   {
      return readHitTimeTotalSq;
   }

   public void setReadHitTimeTotalSq(double readHitTimeTotalSq)
   {
      this.readHitTimeTotalSq = readHitTimeTotalSq;
   }

   public double getReadTimeMax()
   {
      return readTimeMax;
   }

   public void setReadTimeMax(double readTimeMax)
   {
      this.readTimeMax = readTimeMax;
   }

   public double getReadTimeTotalSq()
   {
      return readTimeTotalSq;
   }

   public void setReadTimeTotalSq(double readTimeTotalSq)
   {
      this.readTimeTotalSq = readTimeTotalSq;
   }

   public double getWriteBytes()
   {
      return writeBytes;
   }

   public void setWriteBytes( double writeBytes )
   {
      this.writeBytes = writeBytes;
   }

   public double getWriteHitBytes()
   {
      return writeHitBytes;
   }

   public void setWriteHitBytes(double writeHitBytes)
   {
      this.writeHitBytes = writeHitBytes;
   }

   public double getWriteHitOps()
   {
      return writeHitOps;
   }

   /**
    * Also overwrites writeCacheHitOps, so any value set earlier through setWriteCacheHitOps is
    * lost.
    */
   public void setWriteHitOps(double writeHitOps)
   {
      this.writeHitOps = writeHitOps;
      // Order matters. setWriteCacheHitOps(7) followed by setWriteHitOps(5) leaves both fields at
      // 5, while setWriteHitOps(5) followed by setWriteCacheHitOps(7) leaves writeHitOps at 5 and
      // writeCacheHitOps at 7.
      this.writeCacheHitOps = writeHitOps;
   }

   public double getWriteHitTimeMax()
   {
      return writeHitTimeMax;
   }

   public void setWriteHitTimeMax(double writeHitTimeMax)
   {
      this.writeHitTimeMax = writeHitTimeMax;
   }

   public double getWriteHitTimeTotalSq()
   {
      return writeHitTimeTotalSq;
   }

   public void setWriteHitTimeTotalSq(double writeHitTimeTotalSq)
   {
      this.writeHitTimeTotalSq = writeHitTimeTotalSq;
   }

   public double getWriteTimeMax()
   {
      return writeTimeMax;
   }

   public void setWriteTimeMax(double writeTimeMax)
   {
      this.writeTimeMax = writeTimeMax;
   }

   public double getWriteTimeTotalSq()
   {
      return writeTimeTotalSq;
   }

   public void setWriteTimeTotalSq(double writeTimeTotalSq)
   {
      this.writeTimeTotalSq = writeTimeTotalSq;
   }

   public void setVolumeGroupId( String volumeGroupId )
   {
      this.volumeGroupId = volumeGroupId;
   }

   public String getVolumeGroupId()
   {
      return volumeGroupId;
   }

   public void setControllerId( String controllerId )
   {
      this.controllerId = controllerId;
   }

   public String getControllerId()
   {
      return controllerId;
   }

   public double getFlashCacheReadHitOps()
   {
      return flashCacheReadHitOps;
   }

   public void setFlashCacheReadHitOps( double x )
   {
      flashCacheReadHitOps = x;
   }

   public double getFlashCacheReadHitBytes()
   {
      return flashCacheReadHitBytes;
   }

   public void setFlashCacheReadHitBytes( double x )
   {
      flashCacheReadHitBytes = x;
   }

   public double getFlashCacheReadHitTimeTotal()
   {
      return flashCacheReadHitTimeTotal;
   }

   public void setFlashCacheReadHitTimeTotal( double x )
   {
      flashCacheReadHitTimeTotal = x;
   }

   public double getFlashCacheReadHitTimeMax()
   {
      return flashCacheReadHitTimeMax;
   }

   public void setFlashCacheReadHitTimeMax( double x )
   {
      flashCacheReadHitTimeMax = x;
   }

   public double getFlashCacheReadHitTimeTotalSq()
   {
      return flashCacheReadHitTimeTotalSq;
   }

   public void setFlashCacheReadHitTimeTotalSq( double x )
   {
      flashCacheReadHitTimeTotalSq = x;
   }

   public double getQueueDepthTotal()
   {
      return queueDepthTotal;
   }

   public void setQueueDepthTotal( double queueDepthTotal )
   {
      this.queueDepthTotal = queueDepthTotal;
   }

   public double getQueueDepthMax()
   {
      return queueDepthMax;
   }

   public void setQueueDepthMax( double queueDepthMax )
   {
      this.queueDepthMax = queueDepthMax;
   }

   /**
    * Writes only writeCacheHitOps and leaves writeHitOps unchanged, so after this call the two
    * fields can differ.
    */
   public void setWriteCacheHitOps( double writeCacheHitOps_ )
   {
      this.writeCacheHitOps = writeCacheHitOps_;
   }


   public double getRandomIosTotal()
   {
      return randomIosTotal;
   }

   public void setRandomIosTotal( double randomIosTotal_ )
   {
      this.randomIosTotal = randomIosTotal_;
   }


   public double getRandomBytesTotal()
   {
      return randomBytesTotal;
   }

   public void setRandomBytesTotal( double randomBytesTotal_ )
   {
      this.randomBytesTotal = randomBytesTotal_;
   }


   public double getCacheWriteWaitHitIops()
   {
      return cacheWriteWaitHitIops;
   }

   public void setCacheWriteWaitHitIops( double cacheWriteWaitHitIops_ )
   {
      this.cacheWriteWaitHitIops = cacheWriteWaitHitIops_;
   }


   public double getCacheWriteWaitHitBytes()
   {
      return cacheWriteWaitHitBytes;
   }

   public void setCacheWriteWaitHitBytes( double cacheWriteWaitHitBytes_ )
   {
      this.cacheWriteWaitHitBytes = cacheWriteWaitHitBytes_;
   }


   /**
    * The value's unit follows the firmware rule in fullStripeWriteErrorDescription, and no
    * conversion happens here. Comparing values from systems on different firmware can therefore
    * mix stripe counts with byte counts.
    */
   public double getFullStripeWriteBytes()
   {
      return fullStripeWriteBytes;
   }

   public void setFullStripeWriteBytes( double fullStripeWriteBytes_ )
   {
      this.fullStripeWriteBytes = fullStripeWriteBytes_;
   }


   public double getTotalIosShipped()
   {
      return totalIosShipped;
   }

   public void setTotalIosShipped( double totalIosShipped_ )
   {
      this.totalIosShipped = totalIosShipped_;
   }


   public double getTotalBlksEvicted()
   {
      return totalBlksEvicted;
   }

   public void setTotalBlksEvicted( double totalBlksEvicted_ )
   {
      this.totalBlksEvicted = totalBlksEvicted_;
   }


   public double getCacheBlksInUse()
   {
      return cacheBlksInUse;
   }

   public void setCacheBlksInUse( double cacheBlksInUse_ )
   {
      this.cacheBlksInUse = cacheBlksInUse_;
   }

   public void setWorkloadId( String workloadId ) {
      this.workloadId = workloadId;
   }

   public String getWorkloadId() {
      return this.workloadId;
   }
   
   public double getPrefetchHitBytes()
   {
      return prefetchHitBytes;
   }
   
   public void setPrefetchHitBytes(double prefetchHitBytes)
   {
      this.prefetchHitBytes = prefetchHitBytes;
   }
   
   public long getPrefetchMissBytes()
   {
      return prefetchMissBytes;
   }
   
   /**
    * Takes a long, unlike the other counter setters, so a caller holding a double needs an
    * explicit cast. That cast truncates toward zero, turning 12.9 into 12.
    */
   public void setPrefetchMissBytes(long prefetchMissBytes)
   {
      this.prefetchMissBytes = prefetchMissBytes;
   }
   
}
