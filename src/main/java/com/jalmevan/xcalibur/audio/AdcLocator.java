/*
 * Turns speech-database speaker and segment records into audio streams or cached utterances.
 * locateAdc merges segment attributes, speaker attributes and locator defaults into an
 * AdcLocation, mapping the first path component through directories added by registerPath.
 * getAudioStream then branches on the encoding: feature frames go to getDsrStream, headerless
 * sample encodings are read through the shared adcFile_, and other formats are decoded from the
 * active AudioCache into a SampleStreamCache that cuts out the requested time range. readAdc keeps
 * the current speaker's utterances in adcs_, up to a total length. setCachedAudio and
 * addCachedAudio swap file reading for in-memory bytes, and clearCache switches back to reading
 * files.
 */
package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.IWriter;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.MemoryInputStream;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ZipFileReader;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.DbSegment;
import com.jalmevan.xcalibur.util.DbSpeaker;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.Text;
import com.talmezo.audio.AudioConversionTools;
import com.talmezo.audio.DsrStreamLogger;
import com.talmezo.audio.IAudioStream;
import com.talmezo.audio.IDsrStream;
import com.talmezo.audio.ISampleStream;
import com.talmezo.audio.SampleStreamLogger2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AdcLocator {
    /**
     * Maps a registered name (an entry of a directory passed to registerPath) to that entry's
     * directory URI; locateAdc resolves the rest of an "adc" path against it.
     */
    protected HashMap<String,URI> adcPaths_ = new HashMap<String,URI>(); 
    /**
     * Fallback format values that locateAdc uses when neither the segment nor the speaker defines
     * the attribute; setDefaultFormat replaces them all at once.
     */
    protected String defaultEncoding_ = "msb";
    protected int defaultHeaderN_ = 0;
    protected int defaultSampleRate_ = 16000;
    protected int defaultChannelN_ = 1;
    protected int defaultChannelX_ = 0;
    protected double defaultGain_ = 1.0;
    protected int defaultDimN_ = 12;
    /**
     * When true, a locator value whose explicitlyDefined flag is set replaces the database value
     * in locateAdc; when false, the database always wins.
     */
    protected boolean override_ = false;
    
    /**
     * Set by Descriptor.buildObject when the attribute appears in the configuration. They have an
     * effect only together with override_.
     */
    protected boolean explicitlyDefinedEncoding_ = false;
    protected boolean explicitlyDefinedHeaderN_ = false;
    protected boolean explicitlyDefinedSampleRate_ = false;
    protected boolean explicitlyDefinedChannelN_ = false;
    protected boolean explicitlyDefinedChannelX_ = false;
    protected boolean explicitlyDefinedGain_ = false;
    protected boolean explicitlyDefinedDimN_ = false;

    /**
     * Name of the file currently open in adcFile_. readAdc reopens adcFile_ only when the
     * requested file name differs, and getAudioStream also updates it when it reopens adcFile_ for
     * headerless formats.
     */
    private String adcFileName_ = null;
    private AdcFile adcFile_ = new AdcFile();
    /**
     * Key of the speaker whose utterances are held in adcs_; readAdc empties adcs_ whenever a
     * different speaker is requested.
     */
    private String spk_ = null;
    private Hashtable<String, AdcUtt> adcs_ = new Hashtable<String, AdcUtt>();
    /**
     * Running sum of getLength() over the utterances in adcs_. readAdc flushes the whole cache
     * before an addition that would push it past maxCacheSize_.
     */
    private float cachedLength_ = 0.0f;
    private float maxCacheSize_ = 900.0f;
    /**
     * One instance of each cache type is kept for the locator's lifetime, and audioCache_ points
     * at whichever is active. It starts on the file-based cache.
     */
    private AudioFileCache audioFileCacheSingleton_ = new AudioFileCache();
    private AudioStreamCache audioStreamCacheSingleton_ = new AudioStreamCache();
    private AudioStreamsCache audioStreamsCacheSingleton_ = new AudioStreamsCache();  
    private AudioCache audioCache_ = audioFileCacheSingleton_;		
    /**
     * Holds at most one decoded stream. It is cleared whenever audioCache_ changes, because the
     * decoded data may come from the previous source.
     */
    private SampleStreamCache sampleStreamCache_ = new SampleStreamCache();

    public AdcLocator() {
    }

    /**
     * Switches to the multi-file byte cache and adds one more named file. Earlier files added this
     * way stay cached, and a name already present keeps its first contents, because
     * AudioDataCache.cacheFile ignores duplicates. The active cache is cleared only when switching
     * from another cache type.
     */
    public void addCachedAudio(String fileName, byte bytes[]) throws IOException {
        sampleStreamCache_.clear();
        if (!(audioCache_ instanceof AudioStreamsCache)) {
            audioCache_.clear();
            audioCache_ = audioStreamsCacheSingleton_;
        }
        ((AudioStreamsCache)audioCache_).cacheInputStream(fileName, bytes);
    }

    /**
     * Drops all decoded and cached data and returns to reading files from disk.
     */
    public synchronized void clearCache() throws IOException {
        sampleStreamCache_.clear();
        audioCache_.clear();
        audioCache_ = audioFileCacheSingleton_;
    }

    protected void finalize() throws Throwable {
        if(adcFile_ != null)
            adcFile_.close();
        clearCache();
    }

    /**
     * Only file URIs are served; a URI without a scheme, such as a relative path, is treated as a
     * file URI.
     */
    public synchronized IAudioStream getAudioStream(AdcLocation adcLocation)
        throws IOException {
        URI uri = adcLocation.getFileUri();
        String scheme = uri.getScheme();
        if (scheme == null) scheme = "file";
        if (!scheme.equals("file")) {
            throw new IOException("AdcLocator does not support URI scheme for " + uri);
        }
        String filename = adcLocation.getFileName();
        String fragment = adcLocation.getFileFragment();
        String encoding = adcLocation.getEncoding();
        // Feature-frame files are read with the built-in feature deserializer, not the
        // object-serialized format.
        if(encoding.equals("featureframe")) {
            return getDsrStream(adcLocation, false);
        } else if(encoding.equals("msb") || encoding.equals("lsb")
           || encoding.equals("ulaw") || encoding.equals("alaw") || encoding.equals("lin")) {
            // Headerless data is read straight from disk through adcFile_, so a fragment naming an
            // entry inside a container cannot be honoured.
            if(fragment != null) {
                throw new IOException(
                        "AdcLocator does not support containers (e.g. zip files) for headerless formats. Requested URI was "
                        + uri);
            }
            try {
                // This reopens the shared adcFile_ that readAdc also tracks by adcFileName_.
                adcFile_.open(filename, adcLocation.getHeaderN(),
                              adcLocation.getChannelN(), adcLocation.getSamplingRate(), encoding);
                adcFileName_ = filename;
            } catch (Exception e) {
                throw new IOException("Couldn't open file " + filename + ": " + e.getMessage());
            }

            // The file name is passed as the utterance key. The result is not put into adcs_, so
            // each call reads the data again.
            AdcUtt adcUtt = adcFile_.read(
                filename, adcLocation.getChannelX(), adcLocation.getFrom(), adcLocation.getTo(),
                adcLocation.getGain());
            return new AdcUtt2SampleStream(adcUtt);
        } else {
            // Decoding happens only when the cached stream came from a different URI. Repeated
            // requests for segments of the same file reuse one decoded stream and differ only in
            // what getAudioSegment extracts.
            if(!sampleStreamCache_.isCached(adcLocation)) {			
                // Both wrappers are closed when this block exits, also on exception. The decoded
                // stream is handed to sampleStreamCache_ while stRef still holds it.
                try (RefObject.Raii<IInputStream> inRef  = new RefObject.Raii<>(audioCache_.getInputStream(adcLocation));
                     RefObject.Raii<ISampleStream>stRef = new RefObject.Raii<>()) {
                    IInputStream in = inRef.get();
                    ISampleStream rawStream;
                    if(encoding.equals("speex")){
                        rawStream = new SpeexInputStream2SampleStream(in);
                    }else if(encoding.equals("opus")){
                        rawStream = OpusInputStream2SampleStream.construct(in);                                
                    }else{
                        // The format comes from the extension of the container entry when there is
                        // one, otherwise from the file name; for "file:/d/a.zip#x/u1.wav" this
                        // gives "wav".
                        String fileFormat = fragment != null ? getFileExtension(fragment) : getFileExtension(filename);
                        rawStream = AudioConversionTools.readSampleStreamFromStream(in,fileFormat);
                    }
                    stRef.set(rawStream);
                    sampleStreamCache_.cache(adcLocation, stRef.get());
                }
            }

            return sampleStreamCache_.getAudioSegment(adcLocation);
        }
    }

    public synchronized IAudioStream getAudioStream(DbSpeaker speaker, int segmentIndex)
    throws IOException {
        return getAudioStream(speaker, speaker.getSegment(segmentIndex));
    }

    /**
     * A null location means the path's registered name was not found, which is reported as an
     * IOException naming the speaker and segment.
     */
    public synchronized IAudioStream getAudioStream(DbSpeaker speaker, DbSegment segment)
        throws IOException {

        String segmentKey = segment.getKey();
        AdcLocation adcLocation = locateAdc(speaker, segment);
        if(adcLocation == null) {
            throw new IOException("Couldn't locate file for speaker " + speaker.getKey()
                                  + " segment " + segmentKey);
        }

        return getAudioStream(adcLocation);
    }
		
    public synchronized IAudioStream getAudioStream(DbSpeaker speaker, String segmentKey)
    throws IOException {
        DbSegment segment = speaker.getSegment(segmentKey);
        return getAudioStream(speaker, segment);
    }

    /**
     * Reads a feature-frame file and returns the frames between the location's from and to. Times
     * in seconds are multiplied by getSamplingRate, which serves here as the frame rate: from=1.0
     * and to=2.5 at rate 100 select frames 100 to 250.
     */
    protected IAudioStream getDsrStream(AdcLocation adcLocation, boolean isSerializableFormat)
        throws IOException {
    		
        final URI uri = adcLocation.getFileUri();
        if(uri.getFragment() != null) {
            throw new IOException(
                "AdcLocator does not support containers (e.g. zip files) for DSR streams. Requested URI was "
                + uri);
        }

        FileInputStream fileIn;
        try {
            fileIn = FileInputStream.construct(adcLocation.getFileName());
        } catch (Exception e) {
            throw new IOException("Couldn't open file " + adcLocation.getFileName() + ": " + e.getMessage());
        }
        long offset = 0; 

        int startFrame = (int)(adcLocation.getFrom() * (float)adcLocation.getSamplingRate());
        int endFrame = (int)(adcLocation.getTo() * (float)adcLocation.getSamplingRate());
        // A non-positive end, including the to=0 that locateAdc sets by default, becomes -1,
        // meaning "up to the last frame".
        if(endFrame<=0) endFrame = -1;
        // Must check that [from,to) frames does not exceed total feature length

        InputStream2DsrStream dsrStreamIn;
        // The serialized format reads a whole deserializer object from the file; otherwise the
        // frame dimension, rate and zero byte offset describe the raw layout.
        if(isSerializableFormat) {
            ObjectInputStream objIn = new ObjectInputStream(fileIn);
            dsrStreamIn = InputStream2DsrStream.construct(objIn);
            objIn.dispose();
        } else {
            // use built-in default feature deserializer
            dsrStreamIn = InputStream2DsrStream.construct(
                fileIn, adcLocation.getDimN() , adcLocation.getSamplingRate(), offset);
        }

        // An explicit end must lie after the start; an open end (-1) skips this check.
        if(endFrame>0 && endFrame-startFrame<=0)
            throw new RuntimeException("Invalid param (from,to)=("+adcLocation.getFrom()+","+adcLocation.getTo()+")"+adcFileName_);

        // the feature size is not known, so skip in steps of 100 frames to find it
        DsrStreamLogger dsrStreamLogger = DsrStreamLogger.construct(dsrStreamIn);
        // Counts frames in steps of 100 until endFrame is reached or skipFrames returns 0. With
        // endFrame=250 the loop stops at len=300; with endFrame=-1 it runs to the end and len
        // becomes the total frame count.
        int len=0;
        int lenSkipped = dsrStreamLogger.skipFrames(100);
        len+=lenSkipped;
        while((endFrame<=0 || len < endFrame) && lenSkipped>0) {
            lenSkipped = dsrStreamLogger.skipFrames(100);
            len+=lenSkipped;
        }
        // A stream shorter than the requested end is clamped: if len is 180 and endFrame is 250, a
        // warning is logged and 180 is used. With an open end (-1) this test is false.
        if(len < endFrame) {
            Log.getInfo().write("WARNING: The max frame of the Feature is "+len+"\n");
            Log.getInfo().write("         but you tried to read to "+endFrame+" frames\n");
            endFrame = len;
        }
        // An open end is replaced by the counted length, so the whole remainder after startFrame
        // is extracted.
        IDsrStream ret = dsrStreamLogger.extract(startFrame, endFrame>0 ? endFrame : len);
        // The logger and the file are released only after extract has produced the returned
        // stream.
        dsrStreamLogger.dispose();
        fileIn.close();
        fileIn.dispose();
        return ret;
    }

    /**
     * Returns the text after the last dot, or "" when there is no dot; "a.b.wav" gives "wav".
     */
    String getFileExtension(String fileName) {
        int idx = fileName.lastIndexOf('.');
        return (idx >= 0) ? fileName.substring(idx+1) : "";
    }

    /**
     * Each attribute is looked up on the segment first, then on the speaker, then taken from the
     * locator default. An explicitly configured locator value replaces the database value only
     * when override_ is set and the database actually defines that key. Each such replacement is
     * logged as an ERROR line.
     */
    public AdcLocation locateAdc(DbSpeaker speaker, DbSegment segment)
	throws IOException {

        int channelX = segment.getInt("channel",speaker.getInt("channel", defaultChannelX_));
        if(explicitlyDefinedChannelX_ && override_ && (speaker.isDefined("channel") || segment.isDefined("channel"))) {
            Log.getInfo().write("ERROR: adcLocator's explicitly defined value is used: "+defaultChannelX_+" instead of db's: "+channelX+"\n");
            channelX = defaultChannelX_;
        }
        int channelN = segment.getInt("channelN",speaker.getInt("channelN", defaultChannelN_));
        if(explicitlyDefinedChannelN_ && override_ && (speaker.isDefined("channelN") || segment.isDefined("channelN"))) {
            Log.getInfo().write("ERROR: adcLocator's explicitly defined value is used: "+defaultChannelN_+" instead of db's: "+channelN+"\n");
            channelN = defaultChannelN_;
        }
        String encoding = segment.getString("encoding", speaker.getString("encoding", defaultEncoding_));
        if(explicitlyDefinedEncoding_&& override_ && (speaker.isDefined("encoding") || segment.isDefined("encoding"))) {
            Log.getInfo().write("ERROR: adcLocator's explicitly defined value is used: "+defaultEncoding_+" instead of db's: "+encoding+"\n");
            encoding = defaultEncoding_;
        }
        int samplingRate = segment.getInt("samplingRate", speaker.getInt("samplingRate",defaultSampleRate_));
        if(explicitlyDefinedSampleRate_&& override_ && (speaker.isDefined("samplingRate") || segment.isDefined("samplingRate"))) {
            Log.getInfo().write("ERROR: adcLocator's explicitly defined value is used: "+defaultSampleRate_+" instead of db's: "+samplingRate+"\n");
            samplingRate = defaultSampleRate_;
        }

        int headerN = segment.getInt("headerN",speaker.getInt("headerN", defaultHeaderN_));
        if(explicitlyDefinedHeaderN_&& override_ && (speaker.isDefined("headerN") || segment.isDefined("headerN"))) {
            Log.getInfo().write("ERROR: adcLocator's explicitly defined value is used: "+defaultHeaderN_+" instead of db's: "+headerN+"\n");
            headerN=defaultHeaderN_;
        }
        float gain = segment.getFloat("gain",speaker.getFloat("gain", (float) defaultGain_));
        if(explicitlyDefinedGain_ && override_ && (speaker.isDefined("gain") || segment.isDefined("gain"))) {
            Log.getInfo().write("ERROR: adcLocator's explicitly defined value is used: "+defaultGain_+" instead of db's: "+gain+"\n");
            gain = (float) defaultGain_;
        }
        int dimN = segment.getInt("dimN",speaker.getInt("dimN", defaultDimN_));
        if(explicitlyDefinedDimN_&& override_ && (speaker.isDefined("dimN") || segment.isDefined("dimN"))) {
            Log.getInfo().write("ERROR: adcLocator's explicitly defined value is used: "+defaultDimN_+" instead of db's: "+dimN+"\n");
            dimN = defaultDimN_;
        }
        // A full "adc" path wins. Otherwise the path is built from dir, file and ext, with "wav"
        // as the default extension: dir "/data" and file "u1" give "/data/u1.wav", and no dir
        // gives "u1.wav".
        String adcFileName = segment.getString("adc", speaker.getString("adc",""));
        if (adcFileName.equals("")) {
        	String dirName = segment.getString("dir", speaker.getString("dir",""));
        	String fileName = segment.getString("file", speaker.getString("file",""));
        	String extName = segment.getString("ext" , speaker.getString("ext","wav"));
        	adcFileName = (dirName.equals("") ? "" : dirName + "/") + fileName + "." + extName;
        }
        

        // The text before the first slash selects the root. A leading slash (idx 0) means an
        // absolute local path; "corpusA/spk1/u1.wav" resolves "spk1/u1.wav" against the URI
        // registered for "corpusA".
        int idx = adcFileName.indexOf('/');
        String hostName = adcFileName.substring(0, idx);
        String fileName = adcFileName.substring(idx + 1);
        URI fileUri = null;
        if(idx == 0) {
            //local file
            File adcFile = new File(adcFileName);
            fileUri = adcFile.toURI(); 
        } else {
            //registered path
            URI hostDir = adcPaths_.get(hostName);
            // An unregistered name leaves fileUri null, so the method returns null and callers
            // raise an IOException.
            if(hostDir != null) {
                fileUri = hostDir.resolve(fileName);
            }
        }
        
        if (fileUri != null) {
            AdcLocation adcLocation = new AdcLocation(fileUri);
            adcLocation.setHeaderN(headerN);
            adcLocation.setEncoding(encoding);
            // from and to are read only from the segment, not the speaker, defaulting to 0. A to
            // of 0 counts as "to the end" in getAudioSegment and getDsrStream.
            adcLocation.setFrom(segment.getFloat("from", 0.00f));
            adcLocation.setTo(segment.getFloat("to", 0.00f));
            adcLocation.setChannelX(channelX);
            adcLocation.setChannelN(channelN);
            adcLocation.setGain(gain);
            adcLocation.setSamplingRate(samplingRate);
            adcLocation.setDimN(dimN);
            return adcLocation;
        }
        else {
            return null;
        }
    }

    public synchronized AdcUtt readAdc(DbSpeaker speaker, int segmentIndex)
	throws IOException {
	
	return readAdc(speaker, speaker.getSegment(segmentIndex));
    }

    /**
     * Returns the speaker's utterance from adcs_ when possible; otherwise it locates it, reads it
     * through adcFile_ and caches it. Requesting a different speaker disposes every cached
     * utterance first, so lookups only hit for the speaker of the previous call.
     */
    public synchronized AdcUtt readAdc(DbSpeaker speaker, DbSegment segment)
	throws IOException {

        String segmentKey = segment.getKey();
	
	if(spk_ == null || !spk_.equals(speaker.getKey())) {
	    spk_ = speaker.getKey();
	    Enumeration<AdcUtt> allAdcs = adcs_.elements();
	    while(allAdcs.hasMoreElements())
		allAdcs.nextElement().dispose();
	    adcs_.clear();
	    cachedLength_ = 0.0f;
	}
	else {
	    // A cache hit hands back the same AdcUtt instance that earlier callers received.
	    if(adcs_ != null && adcs_.containsKey(segmentKey)) {
		return adcs_.get(segmentKey);
	    }
	}     
        AdcLocation adcLocation = locateAdc(speaker, segment);
        if(adcLocation == null) {
            throw new IOException("Couldn't locate file for speaker " + speaker.getKey()
                                  + " segment " + segmentKey);
        }
        // adcFile_ is reopened only when the file name changes. Consecutive segments of one file
        // therefore share the header, channel count, rate and encoding given at the first open.
        if(adcFileName_ == null || !adcLocation.getFileName().equals(adcFileName_)) {
            if(adcFileName_ != null)
                try {
                    adcFile_.close();
                } catch (Exception e) {
                    throw new IOException("Couldn't close file " + adcFileName_ + ": " + e.getMessage());
                }
            try {
                adcFile_.open(adcLocation.getFileName(), adcLocation.getHeaderN(),
                              adcLocation.getChannelN(), adcLocation.getSamplingRate(), adcLocation.getEncoding());
            } catch (Exception e) {
                throw new IOException("Couldn't open file " + adcLocation.getFileName() + ": " + e.getMessage());
            }

            adcFileName_ = adcLocation.getFileName();
        }
        AdcUtt adcUtt = adcFile_.read(
            segmentKey, adcLocation.getChannelX(), adcLocation.getFrom(), adcLocation.getTo(),
            adcLocation.getGain());
        // The cache is flushed as a whole rather than per entry. For example, with 850 cached and
        // a new utterance of length 100, 950 > 900, so everything is disposed and only the new one
        // is kept. An utterance longer than the limit is still stored on its own.
        if (cachedLength_+adcUtt.getLength() > maxCacheSize_) {
            Enumeration<AdcUtt> allAdcs = adcs_.elements();
            while(allAdcs.hasMoreElements())
                allAdcs.nextElement().dispose();
            adcs_.clear();
            cachedLength_ = 0.0f;
        }
        adcs_.put(segmentKey, adcUtt);	
        cachedLength_ += adcUtt.getLength();
        return adcUtt;
    }

    public synchronized AdcUtt readAdc(DbSpeaker speaker, String segmentKey)
	throws IOException {
	
        DbSegment segment = speaker.getSegment(segmentKey);
        return readAdc(speaker, segment);
    }

    /**
     * Registers every entry of the directory under its own name, mapped to that entry's URI with a
     * trailing slash; the filter accepts every name. A name that is already registered keeps its
     * first URI, and only new names are counted in the log line. A path that is not a directory
     * only logs a warning.
     */
    public synchronized void registerPath(String fullPath){
        File fullPathDir = new File(fullPath);
        if(fullPathDir.isDirectory()) {
            String subDirs[] = fullPathDir.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return true;
                }
            });
            int newFiles=0;
            for(int i=0; i < subDirs.length; i++) {
                if(!adcPaths_.containsKey(subDirs[i])) {
                    adcPaths_.put(subDirs[i], new File(fullPathDir, subDirs[i]+"/").toURI());
                    newFiles ++;
                }
            }
            Log.getInfo().write("ADCS: "+newFiles+" new files/paths found in "+fullPath+"\n");
        }
        else
            Log.getInfo().write("WARNING: "+fullPath+" is not a directory\n");
    }

    /**
     * A null array is ignored; otherwise each path is registered in order, so on a name clash the
     * earlier directory wins.
     */
    public synchronized void registerPaths(String fullPaths[]){
        if(fullPaths == null) return;

        for(int i=0; i<fullPaths.length; i++)
            registerPath(fullPaths[i]);
    }

    /**
     * Switches to the single-source byte cache; each call replaces what it holds. A zip or jar is
     * unpacked so its entries can be addressed by fragment.
     */
    public void setCachedAudio(String fileName, byte[] bytes) throws IOException {
        sampleStreamCache_.clear();
        if (!(audioCache_ instanceof AudioStreamCache)) {
            audioCache_.clear();
            audioCache_ = audioStreamCacheSingleton_;
        }
        ((AudioStreamCache)audioCache_).cacheInputStream(fileName, bytes);
    }

    /**
     * Changes only the default values and the override switch; the explicitlyDefined flags stay as
     * they are. AdcLocation objects copy the defaults when constructed, so existing ones keep
     * their old values.
     */
    public void setDefaultFormat(String encoding, int sampleRate,
                                 int headerN, int channelN, int channelX,
                                 double gain, int dimN,
                                 boolean override){
        defaultEncoding_ = encoding;
        defaultSampleRate_ = sampleRate;
        defaultHeaderN_ = headerN;
        defaultChannelN_ = channelN;
        defaultChannelX_ = channelX;
        defaultGain_ = gain;
        defaultDimN_ = dimN;
        override_ = override;
    }

    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

        private static final long serialVersionUID = 1L;

        public Descriptor(
                String t,
            Attributes a,
            Node n,
            Document d) {
            super(t,a,n,d);
        }
		
	/**
	 * Each numeric attribute uses -1 as its "absent" marker, so an attribute explicitly set to -1
	 * is treated as absent. The fallbacks equal the field initializers, and an explicit flag is
	 * recorded per attribute. getType() decides the concrete class, so a subclass of AdcLocator
	 * can be built.
	 */
	public Object buildObject(boolean isNewThread) throws Throwable {
            AdcLocator adcLocator = (AdcLocator) getType().newInstance();

            String encoding;
            double gain;
            int headerN, channelX, channelN, sampleRate, dimN;
            boolean override;

            headerN = getIntAttribute("headerN", -1);
            if(headerN == -1) {
                headerN = 0;
                adcLocator.explicitlyDefinedHeaderN_ = false;
            }
            else
                adcLocator.explicitlyDefinedHeaderN_ = true;

            encoding = getAttribute("encoding");
            if(encoding == null) {
                encoding = "msb";
                adcLocator.explicitlyDefinedEncoding_ = false;
            }
            else
                adcLocator.explicitlyDefinedEncoding_ = true;

            sampleRate = getIntAttribute("samplingRate", -1);
            if(sampleRate == -1){
                sampleRate = 16000;
                adcLocator.explicitlyDefinedSampleRate_ = false;
            }
            else
                adcLocator.explicitlyDefinedSampleRate_ = true;

            channelN = getIntAttribute("channelN", -1);
            if(channelN == -1){
                channelN = 1;
                adcLocator.explicitlyDefinedChannelN_ = false;
            }
            else
                adcLocator.explicitlyDefinedChannelN_ = true;

            channelX = getIntAttribute("channel", -1);
            if(channelX == -1){
                channelX = 0;
                adcLocator.explicitlyDefinedChannelX_ = false;
            }
            else
                adcLocator.explicitlyDefinedChannelX_ =true;

            gain = getDoubleAttribute("gain", -1.0);
            if(gain == -1.0){
                gain = 1.0;
                adcLocator.explicitlyDefinedGain_ = false;
            }
            else
                adcLocator.explicitlyDefinedGain_ = true;
            
            dimN = getIntAttribute("dimN", -1);
            if(dimN == -1){
                dimN = 12;
                adcLocator.explicitlyDefinedDimN_ = false;
            }
            else
                adcLocator.explicitlyDefinedDimN_ = true;
            
            override = getBooleanAttribute("override", false);

            adcLocator.setDefaultFormat(
                encoding, sampleRate, headerN, channelN, channelX, gain, dimN, override);
            // When building on a new thread the object is registered before the child nodes are
            // processed; buildNodes sends any text content to buildText.
            if(isNewThread)
                setObject(adcLocator);
            buildNodes(adcLocator, isNewThread);
            return adcLocator;
        }

        /**
         * Whitespace-separated tokens in the element text are each converted from an href to a
         * file name and registered as a path directory.
         */
        public Object buildText(Text t, Object o, boolean isNewThread) {
            AdcLocator adcLocator = (AdcLocator) o;
            StringTokenizer parser = t.getTokenizer(" \n\t");
            while (parser.hasMoreTokens()) {
                adcLocator.registerPath(href2fileName(parser.nextToken()));
            }
            return null;
        }
    }
		

    /**
     * Inner class whose constructors copy the enclosing locator's defaults at creation time.
     * Without explicit values, from is 0 and to is -1, which getAudioSegment treats as the whole
     * stream.
     */
    public class AdcLocation {
        private URI fileUri_ = null;
        /**
         * headerN_ takes the default in its initializer, while the other fields take theirs in
         * each constructor.
         */
        private int headerN_ = defaultHeaderN_;
        private String encoding_;
        private int sampleRate_;
        private int channelN_;
        private int channelX_;
        private double from_;
        private double to_;
        private double gain_;
        private int dimN_;
        private boolean override_;

        public AdcLocation(String adcFileUriString) {
            encoding_ = defaultEncoding_;
            sampleRate_ = defaultSampleRate_;
            channelN_ = defaultChannelN_;
            channelX_ = defaultChannelX_;
            from_ = 0.0;
            to_ = -1.0;
            gain_ = defaultGain_;
            dimN_ = defaultDimN_;
            override_ = false;

            try {
                fileUri_ = new URI(adcFileUriString);
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }

        public AdcLocation(URI adcFileUri) {
            encoding_ = defaultEncoding_;
            sampleRate_ = defaultSampleRate_;
            channelN_ = defaultChannelN_;
            channelX_ = defaultChannelX_;
            from_ = 0.0;
            to_ = -1.0;
            gain_ = defaultGain_;
            dimN_ = defaultDimN_;
            override_ = false;
            fileUri_ = adcFileUri;
        }

        /**
         * Defaults are set first and then from and to are overwritten by the arguments.
         */
        public AdcLocation(URI adcFileUri, double from, double to) {
            encoding_ = defaultEncoding_;
            sampleRate_ = defaultSampleRate_;
            channelN_ = defaultChannelN_;
            channelX_ = defaultChannelX_;
            from_ = 0.0;
            to_ = -1.0;
            gain_ = defaultGain_;
            dimN_ = defaultDimN_;
            override_ = false;
            fileUri_ = adcFileUri;
            from_ = from;
            to_ = to;
        }

        public AdcLocation(URI adcFileUri, double from, double to, int channelX) {
            encoding_ = defaultEncoding_;
            sampleRate_ = defaultSampleRate_;
            channelN_ = defaultChannelN_;
            channelX_ = defaultChannelX_;
            from_ = 0.0;
            to_ = -1.0;
            gain_ = defaultGain_;
            dimN_ = defaultDimN_;
            override_ = false;
            fileUri_ = adcFileUri;
            from_ = from;
            to_ = to;
            channelX_ = channelX;
        }

        public int getChannelN() {
            return channelN_;
        }

        public int getChannelX() {
            return channelX_;
        }

        public int getDimN() {
            return dimN_;
        }

        public String getEncoding() {
            return encoding_;
        }

        /**
         * The fragment is the part after "#"; the audio caches use it as the name of an entry
         * inside a zip or jar.
         */
        public String getFileFragment() {
            return fileUri_.getFragment();
        }

        /**
         * Rebuilds a file URI from the path alone, dropping host, query and fragment, then
         * converts it to a platform path; "file:/data/a.zip#u1.wav" gives "/data/a.zip" on a Unix
         * file system. It returns null after printing the trace if the URI cannot be built.
         */
        public String getFileName() {
            try {
                return new File(new URI("file", null, fileUri_.getPath(), null)).getPath();
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return null;
            }
        }

        public URI getFileUri() {
            return fileUri_;
        }

        public double getFrom() {
            return from_;
        }

        public double getGain() {
            return gain_;
        }

        public int getHeaderN() {
            return headerN_;
        }

        public int getSamplingRate() {
            return sampleRate_;
        }

        public double getTo() {
            return to_;
        }

        public boolean isOverride() {
            return override_;
        }

        public void setChannelN(int _channelN) {
            channelN_ = _channelN;
        }

        public void setChannelX(int _channelX) {
            channelX_ = _channelX;
        }

        public void setDimN(int _dimN) {
            dimN_ = _dimN;
        }

        public void setEncoding(String _encoding) {
            encoding_ = _encoding;
        }

        public void setFileUri(URI fileUri) {
            fileUri_ = fileUri;
        }

        public void setFrom(double _from) {
            from_ = _from;
        }

        public void setGain(double _gain) {
            gain_ = _gain;
        }

        public void setHeaderN(int _headerN) {
            headerN_ = _headerN;
        }

        public void setSamplingRate(int _samplingRate) {
            sampleRate_ = _samplingRate;
        }

        public void setTo(double _to) {
            to_ = _to;
        }

        public String toString() {
            return "<AdcLocation uri=" + fileUri_.toString() + " channel=" + channelX_
                    + " from=" + from_ + " to=" + to_ + " >";
        }

    }
    /**
     * Supplies the raw, undecoded input for a location. The three implementations read from disk,
     * from many named byte arrays, or from one file or archive held as bytes.
     */
    protected interface AudioCache {
        public void clear() throws IOException;
        public IInputStream getInputStream(AdcLocation adcLocation) throws IOException;
    }

    /**
     * Plain files are opened fresh on each call. Entries of zip or jar files come through
     * ZipFileCache, which keeps the last archive open between calls.
     */
    protected static class AudioFileCache implements AudioCache {
        protected ZipFileCache zipFileCache_ = new ZipFileCache();

        public void clear() throws IOException {
            zipFileCache_.clear();
        }
		
        public IInputStream getInputStream(AdcLocation adcLocation) throws IOException {
            final String filename = adcLocation.getFileName();
            String fragment = adcLocation.getFileFragment();
            IInputStream in = null;
            if(fragment != null) {
                if(!filename.endsWith(".zip") && !filename.endsWith(".jar")) {
                    throw new IOException("AdcLocator does not support audio containers other than zip or jar.");
                }
                zipFileCache_.cacheZipFile(filename);
                in = zipFileCache_.getInputStream(fragment);
            } else {
                in = FileInputStream.construct(filename);				
            }
            return in;
        }
    }

    /**
     * Named byte arrays. The first contents stored under a name are kept, and later ones for that
     * name are ignored.
     */
    protected static class AudioDataCache {
        private HashMap<String,byte[]> fileContents_ = new HashMap<String,byte[]>();

        public void cacheFile(String fileName, byte[] fileContents) throws IOException {
            if(!fileContents_.containsKey(fileName)) {
                fileContents_.put(fileName, fileContents);
            }
        }

        /**
         * Reads each entry into an array of its declared size, looping because a single read may
         * return fewer bytes. A stream ending early raises an IOException with the expected and
         * actual counts.
         */
        public void cacheZipFileContents(byte[] zipContents) throws IOException {
            ZipInputStream zipIn = new ZipInputStream(new ByteArrayInputStream(zipContents));
            for(ZipEntry entry = zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {
                String fileName = entry.getName();
                int expectedEntryBytes = (int)entry.getSize();
                byte[] fileContents = new byte[expectedEntryBytes];
                for(int offset = 0; offset < expectedEntryBytes;) {
                    int entryBytesRead = zipIn.read(fileContents, offset, expectedEntryBytes - offset);
                    if(entryBytesRead < 0) {
                        throw new IOException("Premature end of stream for entry " + fileName
                                              + ". Expected " + expectedEntryBytes + " bytes. Read " + offset + " bytes." );
                    } else {
                        offset += entryBytesRead;
                    }
                }
                cacheFile(fileName, fileContents);
                zipIn.closeEntry();
            }
        }

        public void clear() throws IOException {
            fileContents_.clear();
        }

        /**
         * Each call wraps the same stored array in a new MemoryInputStream, so every reader starts
         * at offset 0.
         */
        public IInputStream getInputStream(String path) throws IOException {
            byte[] fileContents = fileContents_.get(path);
            if(fileContents  == null) {
                throw new IOException("File not cached for AdcLocation " + path);
            }
            return new MemoryInputStream(fileContents);
        }
    }

    /**
     * Serves any number of cached files by their full file name; entries inside containers cannot
     * be requested.
     */
    protected static class AudioStreamsCache implements AudioCache {
        AudioDataCache fileCache_ = new AudioDataCache();

        public void clear() throws IOException {
            fileCache_.clear();
        }

        public void cacheInputStream(String fileName, byte[] fileContents) throws IOException {
            fileCache_.cacheFile(fileName, fileContents);
        }
        
        public IInputStream getInputStream(AdcLocation adcLocation) throws IOException {
            String filename = adcLocation.getFileName();
            if(adcLocation.getFileFragment() != null) {
                throw new IOException("File fragments (e.g. files in zip files) "
                        + "currently not supported for AdcLocation "
                        + adcLocation.getFileUri());
            }

            return fileCache_.getInputStream(filename);
        }
    }

    /**
     * Holds one plain file or the unpacked entries of one archive, replacing the previous contents
     * on each cacheInputStream call.
     */
    protected static class AudioStreamCache implements AudioCache {
        String zipFileName_;
        AudioDataCache fileCache_ = new AudioDataCache();

        public void clear() throws IOException {
            zipFileName_ = null;
            fileCache_.clear();
        }
        
        public void cacheInputStream(String fileName, byte[] fileContents) throws IOException {
            // An archive is stored with entry names as keys and its own name remembered; a plain
            // file is stored under its given name and the archive name is reset.
            if(fileName.endsWith(".zip") || fileName.endsWith(".jar")) {
                zipFileName_ = fileName;
                fileCache_.clear();
                fileCache_.cacheZipFileContents(fileContents);
            }
            else {
                zipFileName_ = null;
                fileCache_.clear();
                fileCache_.cacheFile(fileName, fileContents);
            }
        }

        public IInputStream getInputStream(AdcLocation adcLocation) throws IOException {
            if (adcLocation.getFileFragment() != null) {
                // A fragment request must name the archive that was cached last; the entry is then
                // looked up by the fragment alone.
                if(!adcLocation.getFileName().equals(zipFileName_)) {
                    throw new IOException("Cached zip file " + zipFileName_
                                          + " does not match "+ adcLocation.getFileUri());
                }
                return fileCache_.getInputStream(adcLocation.getFileFragment());
            } else {
                // Without a fragment the lookup uses the file name, which finds data only when a
                // plain file was cached under that name.
                return fileCache_.getInputStream(adcLocation.getFileName());
            }
        }
        
    }

    /**
     * Keeps one zip reader open; asking for another archive name closes and disposes the current
     * reader first.
     */
    protected static class ZipFileCache {
        private String zipFileName_;
        private ZipFileReader zipFile_;
        
        void cacheZipFile(String zipFileName) throws IOException {
            if(!zipFileName.equals(zipFileName_)) {
                clear();
                zipFileName_ = zipFileName;
                zipFile_ = new ZipFileReader(zipFileName);
            }
        }
        
        public void clear() throws IOException {
            if(zipFile_ != null) {
                zipFile_.close();
                zipFile_.dispose();
                zipFile_ = null;
            }
            zipFileName_ = null;
        }
        
        /**
         * Valid only after cacheZipFile, since zipFile_ is null until an archive has been opened.
         */
        IInputStream getInputStream(String entry) {
            return zipFile_.getInputStream(entry);
        }
    }

    /**
     * Keeps one decoded stream inside a SampleStreamLogger2 keyed by its URI, so time ranges can
     * be extracted repeatedly without decoding again.
     */
    protected static class SampleStreamCache {
        private URI streamUri_ = null;
        private int frameRate_;
        private SampleStreamLogger2 logger_ = null;

        /**
         * The previous logger is disposed before the new one replaces it. Then one frame rate's
         * worth of samples (16000 at 16000 Hz) is skipped through a temporary extracted stream,
         * which is released when the block ends.
         */
        protected void cache(AdcLocation adcLocation, ISampleStream stream) {
            if(logger_ != null) logger_.dispose();
            streamUri_ = adcLocation.getFileUri();
            frameRate_ = stream.getFrameRate();

            logger_ = SampleStreamLogger2.construct(stream);
            try (RefObject.Raii<ISampleStream> stRef = new RefObject.Raii<>(logger_.extractAll())) {
                stRef.get().skipFrames(frameRate_);
            }
        }

        protected void clear() {
            if(logger_ != null) logger_.dispose();
            logger_ = null;
            streamUri_ = null;
        }
		
        protected ISampleStream getAudioSegment(AdcLocation adcLocation) {
            // from=0 with a non-positive to means the whole stream, and a later from with a
            // non-positive to runs from there to its end. Otherwise seconds are converted to
            // sample indices. For example, from=1.5 and to=2.0 at 16000 give samples 24000 to
            // 32000.
            if(!(adcLocation.getFrom() == 0.0 && adcLocation.getTo() <= 0.0)) {
                int fromSamples = (int)(adcLocation.getFrom() * frameRate_);
                if(adcLocation.getTo() <= 0.0) {
                    ISampleStream stream = logger_.extractAll();
                    stream.skipFrames(fromSamples);
                    return stream;
                }
                int nSamples = (int)((adcLocation.getTo() - adcLocation.getFrom()) * frameRate_);
                return logger_.extractSamples(fromSamples, fromSamples+nSamples);
            } else {
                return logger_.extractAll();
            }			
        }
		
        /**
         * Compares the full URI including any fragment, so two entries of one archive count as
         * different streams; after clear, streamUri_ is null and nothing matches.
         */
        protected boolean isCached(AdcLocation adcLocation) {
            return adcLocation.getFileUri().equals(streamUri_);
        }
    }
}
