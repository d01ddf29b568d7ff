/*
 * Aligns utterance features against a text transcript. prepareLabelingGrammar turns the text into
 * a JSGF rule, optionally rewrites it with a LabelRuleProcessor, and builds from it a trellis tree
 * and a grammar FSM that later decodes share. labelUtterance then decodes one utterance once per
 * speed-vs-accuracy value, using a feature-stream, an all-models block-scoring or a
 * registered-models path. It stops at the first complete hypothesis, whose label is written into
 * the given LabelMap. setBeamConfiguration must be called before prepareLabelingGrammar and before
 * any labeling, because both read recoConfig_; prepareLabelingGrammar must precede labeling and
 * dispose, which use trellisTree_ and fsm_.
 */
package com.jalmevan.xcalibur.train;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.decoder.Decoder;
import com.jalmevan.xcalibur.decoder.TrellisTree;
import com.jalmevan.xcalibur.feature.FeatCache;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.feature.FeatureFrame;
import com.jalmevan.xcalibur.grammar.CFGTokenVocab;
import com.jalmevan.xcalibur.grammar.FsmGrammarSet;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.grammar.RuleGrammar;
import com.jalmevan.xcalibur.hmm.HmmDict;
import com.jalmevan.xcalibur.hmm.HmmMap;
import com.jalmevan.xcalibur.hmm.Label;
import com.jalmevan.xcalibur.hmm.LabelIterator;
import com.jalmevan.xcalibur.hmm.LabelMap;
import com.jalmevan.xcalibur.hmm.ScoreCache;
import com.jalmevan.xcalibur.hmm.ScoreCacheAllModels;
import com.jalmevan.xcalibur.hmm.ScoreCacheFeatureStream;
import com.jalmevan.xcalibur.hmm.ScoreCacheRegisteredModels;
import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.lattice.Hypo;
import com.jalmevan.xcalibur.lattice.HypoIterator;
import com.jalmevan.xcalibur.modeler.ModelerFeatureStream;
import com.jalmevan.xcalibur.recognition.RecognizerContextConfig;
import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.word.Vocab;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.RuleGrammarJsgfTools;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * Keeps one grammar at a time: each prepareLabelingGrammar call replaces trellisTree_ and fsm_,
 * while hmmDict_ is built once in the constructor and freed only by dispose.
 */
public class Labeler {
    
    /**
     * Delegates with scoreFrameN 1. labelUtterance then takes the registered-models path unless a
     * feature-stream modeler or an existing label map selects another path.
     */
    public Labeler(HmmMap hmmMap,
                   Dict dict,
                   List<String> fillerWords,
                   LabelRuleProcessor ruleProcessor) {
        this(hmmMap, dict, fillerWords, ruleProcessor, 1);
    }
    
    public Labeler(HmmMap hmmMap, 
                   Dict dict,
                   List<String> fillerWords,
                   LabelRuleProcessor ruleProcessor,
                   int scoreFrameN) {
        hmmMap_ = hmmMap;
        instMap_ = hmmMap.getModelInducer().getInstMap();
        fillerWords_ = fillerWords;
        ruleProcessor_ = ruleProcessor;
        // labelUtterance uses scoreFrameN_ above 1 to select block scoring, and uses it there as a
        // modulus, so it must be positive on that path.
        scoreFrameN_ = scoreFrameN;
        dict_ = dict;
        vocab_ = dict_.getVocab();

        hmmDict_ = new HmmDict(hmmMap_, dict_, 20000);
        // The HMM map's cache exists only while putAll fills the HMM dictionary, and is deleted
        // right after.
        hmmMap_.createCache(20000);
        hmmDict_.putAll();
        hmmMap_.deleteCache();
    }
    
    protected void addWordsToTrellisTree(RuleGrammar rg) {
        CFGTokenVocab tokenVocab = rg.getTokenVocab();
        
        int n = tokenVocab.getSize();
        
        // Set the size of the dictionary cache that contains
        // word costs in the trellis tree.
        int costCacheSize = (n * 2) + 1;

        // With 5 grammar tokens, for example, the cost cache holds 2*5+1 = 11 entries.
        trellisTree_.setCostCacheSize(costCacheSize);
        
        for (int i = 0; i < n; ++i) {
            String word = tokenVocab.getWord(i);
            
            try {
                // Grammar tokens missing from the vocabulary are skipped rather than added; only a
                // lookup that throws aborts, wrapped in an IllegalStateException that names the
                // word.
                if (!vocab_.find(word).isNull()) {
                    trellisTree_.put(word, false);
                }
                
            } 
            catch (Exception e) {
                throw new IllegalStateException(
                        "Failed to find word '"
                        + word
                        + "' in Vocab", e);
            }            
        }
        
        // Filler words are always added, with the flag true, whether or not the grammar mentions
        // them; the result of the vocab lookup is not checked.
        for (String word : fillerWords_) {
            vocab_.find(word);
            trellisTree_.put(word, true);
        }
    }
    
    /**
     * Wraps the rule in a grammar that shares the set's token vocabulary, enables it, puts it into
     * the set and commits the set; addWordsToTrellisTree later reads that shared vocabulary
     * through the returned grammar.
     */
    protected RuleGrammar createRuleGrammar(GrammarSet g, IRule rule) {
        RuleGrammar rg = new RuleGrammar("<labeling rule grammar>",
                                         g.getTokenVocab());
        rg.setRule("<labeling rule>", rule, true);
        rg.setEnabled("<labeling rule>", true);
        g.putGrammar(rg, true);
        g.commit();

        return rg;
    }

    /**
     * Expects prepareLabelingGrammar to have run, since fsm_ and trellisTree_ are assigned only
     * there.
     */
    public void dispose() {
        fsm_.dispose();
        trellisTree_.dispose();
        hmmDict_.dispose();
    }
    
    /**
     * Returns the shared config, whose speed-vs-accuracy value setBeams overwrites on every
     * decode.
     */
    public RecognizerContextConfig getBeamConfiguration() {
        return recoConfig_;
    }
    
    public int getFeatureUpdateFrameN() {
        return featureUpdateFrameN_;
    }
    
    /**
     * Returns the number of extracted LodItems from the hypothesis
     * considering frame <tt>t</tt>.
     */
    protected int getFinalizedHypoItemN(Hypo hypo, int t) {
        // Counts the leading items whose end frame is at or before t and stops at the first item
        // that ends later; items ending at frames 3, 7 and 12 with t = 8 give 2, and a t below 3
        // gives 0.
        HypoIterator iter = hypo.begin();
        int n = 0;// number of items extracted from the hypothesis
        while (!iter.isNull() && iter.getTo() <= t) {
            iter.next();
            ++n;
        }

        return n;
    }

    protected void getLabel(Decoder decoder, ScoreCache cache,
                            String utteranceId,
                            LabelMap labelMap,
                            LabelResult labelResult) {
        // Only a complete hypothesis is aligned into a label; otherwise label_ stays null and
        // labelTime_ stays 0.
        if (labelResult.hypo_.isComplete()) {
            long startTime = System.currentTimeMillis();
            
            // decoder.label writes into labelMap under utteranceId, so the label is read back from
            // the map; the elapsed milliseconds are divided by 1000 to give seconds.
            decoder.label(utteranceId, labelMap, cache);
            labelResult.label_ = labelMap.get(utteranceId);
            
            long elapsedTime = System.currentTimeMillis() - startTime;            
            labelResult.labelTime_ = elapsedTime / 1000.0f;
        }
    }
    
    /**
     * Tries each speed vs accuracy value in turn and returns the first
     * complete result, or null if none is complete.
     */
    public LabelResult labelUtterance(FeatCache features,
                                      List<Float> svas,
                                      LabelMap existingLabelMap,
                                      LabelMap newLabelMap,
                                      String utteranceId) {

        // The feature profile is captured once, before any attempt, so that each retry can restore
        // it after reset.
        Properties profile = new Properties();
        features.getProperties(profile);
        
        LabelResult labelResult = null;
        
        try {
            for (float sva : svas) {
                if (sva > 0.0f) {
                    Log.getInfo().write("SVA: " + sva + "\n");
                }

                // Path order: a feature-stream modeler always wins; next, an existing label map
                // selects block scoring with feature updates driven by the reference label; next,
                // scoreFrameN_ above 1 selects plain block scoring; otherwise frames are decoded
                // one by one against registered models.
                if (hmmMap_.getModeler() instanceof ModelerFeatureStream) {
                    labelResult = labelUtteranceFeatureStream(features,
                                                              sva,
                                                              newLabelMap,
                                                              utteranceId);
                } 
                else if (existingLabelMap != null) {
                    labelResult = labelUtteranceAllModels(features,
                                                          sva,
                                                          existingLabelMap,
                                                          newLabelMap,
                                                          utteranceId);
                }
                else if (scoreFrameN_ > 1) {
                    labelResult = labelUtteranceAllModels(features,
                                                          sva,
                                                          newLabelMap,
                                                          utteranceId);
                }
                else {
                    labelResult = labelUtteranceRegisteredModels(features,
                                                                 sva,
                                                                 newLabelMap,
                                                                 utteranceId);
                }

                // reset runs after every attempt, including the successful one, so the caller gets
                // the features rewound; the saved profile is reapplied only when another value
                // will be tried.
                features.reset();
                if (labelResult.hypo_.isComplete()) {
                    return labelResult;
                }
                features.setProfile(profile);
            }
        }
        catch (NoSuchElementException ex) {
            // The NoSuchElementException that labelUtteranceAllModels throws for an utterance
            // missing from existingLabelMap lands here, and the method returns null just as it
            // does for an incomplete result.
            System.out.println(ex.toString());
        }
        
        // Also reached when svas is empty or when no value produced a complete hypothesis.
        return null;
    }
    
    public LabelResult labelUtterance(FeatCache features,
                                      List<Float> svas,
                                      LabelMap newLabelMap,
                                      String utteranceId) {
        return labelUtterance(features, svas, null, newLabelMap, utteranceId);
    }
    
    /**
     * Block-scoring decode: features are read ahead into the all-models score cache scoreFrameN_
     * frames at a time, and the decoder then consumes the cached frames one by one. When the
     * feature supports updates, they follow the hypothesis of the existing label, not the
     * decoder's hypothesis.
     */
    public LabelResult labelUtteranceAllModels(Feature feature,
                                               float sva,
                                               LabelMap existingLabelMap,
                                               LabelMap newLabelMap,
                                               String utteranceId) {
        Decoder decoder = new Decoder(trellisTree_, fsm_);
        
        setBeams(trellisTree_, decoder, sva);
        
        int frameX = 0;               
        
        ScoreCache scoreCache = 
                new ScoreCacheAllModels(hmmMap_, 0, scoreFrameN_);
        scoreCache.registerAllModels(false);

        boolean canUpdateFeatures = feature.doUpdateOnFinalizedTokens();
        Hypo hypo = null;

        if (canUpdateFeatures) {
            // Updates driven by the reference label need existing labels, so a null map is an
            // argument error; a map without this utterance raises NoSuchElementException, which
            // labelUtterance turns into a null result.
            if (existingLabelMap == null) {
                throw new IllegalArgumentException(
                        "Precomputing acoustic model scores"
                        + " requires existing labels.");
            }                               
            
            LabelIterator iter = existingLabelMap.find(utteranceId);
            if (iter.isNull()) {
                throw new NoSuchElementException(
                        "Feature LabelMap does not contain '"
                        + utteranceId
                        + "'. Skipping utterance.");
            }  
            
            // Hypo with "filler words" or ambient sound labels.
            hypo = Label.toHypoWithFillerInsts(existingLabelMap,
                                               iter.getLabel(),
                                               fillerInstPrefixes_,
                                               null);
        }
        
        Runtime r = Runtime.getRuntime();

        FeatureFrame featureFrame = new FeatureFrame();
        
        long startTime = System.currentTimeMillis();
        boolean moreFrames = feature.nextFrame();
        int featureCacheBeginT = 0;
        // Runs while frames remain to be read or cached frames remain to be decoded. With
        // scoreFrameN_ 4 and a 10-frame feature, frames 0-3, 4-7 and 8-9 are cached when frameX is
        // 0, 4 and 8, and the loop ends when frameX reaches 10.
        while (moreFrames || frameX < featureCacheBeginT) {
            if (frameX % scoreFrameN_ == 0) { // at multiple of frameN offset
                // Store feature frames into cache.
                while (moreFrames
                        && featureCacheBeginT < frameX + scoreFrameN_) {
                    feature.getCurrentFrame(featureFrame);                    
                    scoreCache.add(featureCacheBeginT, featureFrame);
                    
                    moreFrames = feature.nextFrame();
                    
                    // Update features if possible.
                    if (hypo != null) {
                        // The test uses the read position, and the update point trails it by
                        // featureUpdateFrameN_ frames.
                        if ((featureCacheBeginT + 1) % featureUpdateFrameN_ == 0) {
                            int newTo = featureCacheBeginT - featureUpdateFrameN_;

                            updateFeatureOnFinalizedTokens(feature, hypo, newTo); 
                        }
                    }
                    ++featureCacheBeginT;
                }
            }

            try {
                // Scores the current frame from the cache for all registered models, then advances
                // the decoder by that frame.
                scoreCache.computeScores(frameX);
                decoder.processRegisteredModels(scoreCache);                
                ++frameX;
            } catch(OutOfMemoryError e) {
                // Heap figures are printed in megabytes (bytes divided by 1024*1024) before the
                // error is rethrown, so the error still ends the labeling.
                System.out.println("OOM frameX " + frameX);           
                System.out.println("##### Heap utilization statistics [MB] #####");
                System.out.println("Used Memory:"+ (r.totalMemory() -r.freeMemory()) / (1024L * 1024L));
                System.out.println("Free Memory:"+(r.freeMemory())/(1024L * 1024L));
                System.out.println("Total Memory:"+(r.totalMemory())/(1024L * 1024L));
                System.out.println("Max Memory:"+(r.maxMemory())/(1024L * 1024L));
                throw e;
            }
        }
        
        // decodeTime_ covers reading, scoring and decoding, in seconds; it does not include the
        // label alignment, which getLabel times separately.
        LabelResult labelResult = new LabelResult(
                sva,
                decoder.hypo(),
                (System.currentTimeMillis() - startTime) / 1000.0f);        
        
        getLabel(decoder, scoreCache, utteranceId, newLabelMap, labelResult);      
        
        // The decoder and the score cache are created per call and disposed here; the trellis tree
        // and the FSM stay with the Labeler for the next utterance.
        decoder.dispose();
        scoreCache.dispose();
        
        return labelResult;        
    }
    
    
    /**
     * Uses the same block caching as the overload above, but feature updates follow the decoder's
     * own hypothesis up to its last finalized frame; frameX is incremented before scoring, so the
     * frame scored is frameX - 1.
     */
    public LabelResult labelUtteranceAllModels(Feature feature,
                                               float sva,
                                               LabelMap newLabelMap,
                                               String utteranceId) {
        Decoder decoder = new Decoder(trellisTree_, fsm_);
        
        setBeams(trellisTree_, decoder, sva);
        
        int frameX = 0;      
        
        ScoreCache scoreCache = 
                new ScoreCacheAllModels(hmmMap_, 0, scoreFrameN_);
        scoreCache.registerAllModels(false);

        Runtime r = Runtime.getRuntime();
        
        FeatureFrame featureFrame = new FeatureFrame();
        
        long startTime = System.currentTimeMillis();
        boolean moreFrames = feature.nextFrame();
        int featureCacheBeginT = 0;
        while (moreFrames || frameX < featureCacheBeginT) {
            if (frameX % scoreFrameN_ == 0) { // at multiple of frameN offset
                // Store feature frames into cache.
                while (moreFrames
                        && featureCacheBeginT < frameX + scoreFrameN_) {
                    feature.getCurrentFrame(featureFrame);                    
                    scoreCache.add(featureCacheBeginT, featureFrame);
                    
                    moreFrames = feature.nextFrame();
                    ++featureCacheBeginT;
                }
            }
            
            ++frameX;

            // With featureUpdateFrameN_ 10, the first update runs just before frame 9 is scored,
            // and further updates follow every ten frames.
            if (frameX % featureUpdateFrameN_ == 0) {
                int lastFinalizedFrame = decoder.getLastFinalizedFrame();

                updateFeatureOnFinalizedTokens(
                        feature, decoder.hypo(), lastFinalizedFrame);
            }

            try {
                scoreCache.computeScores(frameX - 1);
                decoder.processRegisteredModels(scoreCache);                
            } catch(OutOfMemoryError e) {
                System.out.println("OOM frameX " + (frameX - 1));
                System.out.println("##### Heap utilization statistics [MB] #####");
                System.out.println("Used Memory:"+ (r.totalMemory() -r.freeMemory()) / (1024L * 1024L));
                System.out.println("Free Memory:"+(r.freeMemory())/(1024L * 1024L));
                System.out.println("Total Memory:"+(r.totalMemory())/(1024L * 1024L));
                System.out.println("Max Memory:"+(r.maxMemory())/(1024L * 1024L));
                throw e;
            }
        }
        
        LabelResult labelResult = new LabelResult(
                sva,
                decoder.hypo(),
                (System.currentTimeMillis() - startTime) / 1000.0f);        
        
        getLabel(decoder, scoreCache, utteranceId, newLabelMap, labelResult);      
        
        decoder.dispose();
        scoreCache.dispose();
        
        return labelResult;
    }
    
    /**
     * The score cache reads the feature itself, so no frames are copied here; the loop runs as
     * long as computeScores returns true for frameX.
     */
    public LabelResult labelUtteranceFeatureStream(Feature feature,
                                                   float sva,
                                                   LabelMap newLabelMap,
                                                   String utteranceId) {
        Decoder decoder = new Decoder(trellisTree_, fsm_);
        
        setBeams(trellisTree_, decoder, sva);
    
        ScoreCache scoreCache = new ScoreCacheFeatureStream(hmmMap_, feature);        

        int frameX = 0;
        scoreCache.registerAllModels(false);

        Runtime r = Runtime.getRuntime();
        
        long startTime = System.currentTimeMillis();
        while (scoreCache.computeScores(frameX)) {
            try {
                scoreCache.computeScores(frameX);
                decoder.processRegisteredModels(scoreCache); 
                ++frameX;
            } catch(OutOfMemoryError e) {
                System.out.println("OOM frameX " + frameX);
                System.out.println("##### Heap utilization statistics [MB] #####");
                System.out.println("Used Memory:"+ (r.totalMemory() -r.freeMemory()) / (1024L * 1024L));
                System.out.println("Free Memory:"+(r.freeMemory())/(1024L * 1024L));
                System.out.println("Total Memory:"+(r.totalMemory())/(1024L * 1024L));
                System.out.println("Max Memory:"+(r.maxMemory())/(1024L * 1024L));
                throw e;
            }
        }

        LabelResult labelResult = new LabelResult(
                sva,
                decoder.hypo(),
                (System.currentTimeMillis() - startTime) / 1000.0f);    

        getLabel(decoder, scoreCache, utteranceId, newLabelMap, labelResult);            
        
        decoder.dispose();
        scoreCache.dispose();
        
        return labelResult;
    }
    
    /**
     * Frame-by-frame decode: each frame is fetched and passed straight to decoder.process with the
     * registered-models cache, without any read-ahead.
     */
    public LabelResult labelUtteranceRegisteredModels(Feature feature,
                                                      float sva,
                                                      LabelMap newLabelMap,
                                                      String utteranceId) {
        
        Decoder decoder = new Decoder(trellisTree_, fsm_);

        setBeams(trellisTree_, decoder, sva);

        int frameX = 0;
        ScoreCache scoreCache = new ScoreCacheRegisteredModels(hmmMap_, 0);

        final boolean canUpdateFeatures =
                feature.doUpdateOnFinalizedTokens();

        Runtime r = Runtime.getRuntime();
        long startTime = System.currentTimeMillis();
        FeatureFrame featureFrame = new FeatureFrame();

        while (feature.nextFrame()) {
            // Uses the 1-based frame count, so with featureUpdateFrameN_ 10 updates happen before
            // decoding frames 9, 19, 29 and so on, from the decoder's hypothesis up to its last
            // finalized frame.
            int frameX1 = frameX + 1;
            // Are we at a frame offset where we can update features?
            if (canUpdateFeatures && frameX1 % featureUpdateFrameN_ == 0) {
                int lastFinalizedFrame = decoder.getLastFinalizedFrame();                
                updateFeatureOnFinalizedTokens(feature, decoder.hypo(),
                                               lastFinalizedFrame);                
            }
            
            try {
                feature.getCurrentFrame(featureFrame);
                decoder.process(frameX, featureFrame, scoreCache);
                decoder.nextFrame();
                ++frameX;
            } catch(OutOfMemoryError e) {
                System.out.println("OOM frameX " + frameX);
                System.out.println("##### Heap utilization statistics [MB] #####");
                System.out.println("Used Memory:"+ (r.totalMemory() -r.freeMemory()) / (1024L * 1024L));
                System.out.println("Free Memory:"+(r.freeMemory())/(1024L * 1024L));
                System.out.println("Total Memory:"+(r.totalMemory())/(1024L * 1024L));
                System.out.println("Max Memory:"+(r.maxMemory())/(1024L * 1024L));
                throw e;
            }
        }
        
        LabelResult labelResult = new LabelResult(
                sva,
                decoder.hypo(),
                (System.currentTimeMillis() - startTime) / 1000.0f);        
        
        getLabel(decoder, scoreCache, utteranceId, newLabelMap, labelResult);              

        decoder.dispose();
        scoreCache.dispose();

        return labelResult;
    }
    
    public String prepareLabelingGrammar(String text) {
        // An empty transcript becomes the "<NULL>" rule, so a grammar is still built.
        if (text.length() <= 0) {
            text = "<NULL>";
        }

        text_ = text;

        // The transcript is parsed as JSGF rule text; the parsed rule is rewritten only when a
        // rule processor was given.
        IRule rule = RuleGrammarJsgfTools.ruleForJsgf(text_);

        if (ruleProcessor_ != null) {
            rule = ruleProcessor_.postprocessRule(rule);
        }

        GrammarSet grammarSet = new GrammarSet();
        RuleGrammar rg = createRuleGrammar(grammarSet, rule);

        // A new trellis and FSM are created on every call; the previous ones are disposed first.
        if (fsm_ != null) {
            fsm_.dispose();
        }
        if (trellisTree_ != null) {
            trellisTree_.dispose();
        }
        // The new trellis takes its dictionary weight, LM weight, LM penalty and filler cost from
        // recoConfig_, so the beam configuration must be set before this call.
        trellisTree_ = new TrellisTree(hmmDict_,
                                       recoConfig_.getDictWeight(),
                                       recoConfig_.getLmWeight(),
                                       recoConfig_.getLmPenalty(), 
                                       recoConfig_.getFillerCost());

        // Words are put into the trellis before the FSM is built and before createFirstInstCache
        // receives the FSM.
        addWordsToTrellisTree(rg);
        
        fsm_ = new FsmGrammarSet(grammarSet, vocab_);

        trellisTree_.createFirstInstCache(fsm_, 500);
        
        // Returns the processed rule as JSGF, so the caller sees any substitutions the rule
        // processor made.
        return RuleGrammarJsgfTools.toJsgfString(rule);
    }

    public void setBeamConfiguration(RecognizerContextConfig config) {
        recoConfig_ = config;
    }
    
    /**
     * Writes sva into the shared recoConfig_ first, then copies the beam settings it then reports
     * into the trellis tree and the top-N into the decoder; the config keeps this sva afterwards.
     */
    protected void setBeams(TrellisTree trellisTree,
                            Decoder decoder,
                            float sva) {
        recoConfig_.setSpeedVsAccuracy(sva);

        trellisTree.setBeamWidth(recoConfig_.getBeamWidth());
        trellisTree.setWordBeamWidth(recoConfig_.getWordBeamWidth());
        trellisTree.setHeapBeamWidth(recoConfig_.getHeapBeamWidth());
        trellisTree.setHeapN(recoConfig_.getHeapTopN());

        decoder.setTopN(recoConfig_.getTopN());
    }
    
    public void setFeatureUpdateFrameN(int n) {
        featureUpdateFrameN_ = n;
    }
    
    /**
     * The feature storage is updated considering the number of
     * finalized hypothesis items.
     */
    protected void updateFeatureOnFinalizedTokens(Feature feature,
                                                     Hypo hypo, int frameX) {
        // Passes the range from item 0 up to the number of hypothesis items ending at or before
        // frameX, as getFinalizedHypoItemN counts them.
        feature.updateOnFinalizedTokens(
                hypo, 0, getFinalizedHypoItemN(hypo, frameX));
    }
    
    /** 
     * Result of labeling an utterance.
     */
    public static class LabelResult {
        /**
         * Hypothesis 
         */
        public Hypo hypo_;
        /**
         * Speed Vs Accuracy value
         */
        public float sva_;
        /**
         * Decoder time
         */
        public float decodeTime_;
        /**
         * Label decoder time
         */
        public float labelTime_;
        /**
         * Label from forced alignment out
         */        
        public Label label_;

        /**
         * Construct the instance
         * @param sva Speed vs Accuracy value
         * @param hypo Hypothesis (word string)
         * @param decodeTime Decoder time
         */
        public LabelResult(float sva,
                           Hypo hypo,
                           float decodeTime) {
            // Filled in two steps: the labeling methods construct it from the decode, and getLabel
            // adds label_ and labelTime_ when the hypothesis is complete.
            sva_ = sva;
            hypo_ = hypo;
            decodeTime_ = decodeTime;
        }

        /**
         * Construct the instance
         * @param label
         * @param hypo
         */
        public LabelResult(Label label, Hypo hypo) {
            // Leaves sva_, decodeTime_ and labelTime_ at 0 and sets only the label and the
            // hypothesis.
            label_ = label;
            hypo_ = hypo;
        }
    };
    /**
     * Frame interval for feature updates; it must be non-zero, because every update check uses it
     * as a modulus.
     */
    protected int featureUpdateFrameN_ = 10;
    /**
     * HMM map
     */
    HmmMap hmmMap_;
    /**
     * Instance map
     */
    InstMap instMap_;
    /**
     * Prefix to use for filler Instances.
     */
    public static String[] fillerInstPrefixes_ = { "/" };
    /**
     * Filler words
     */
    List<String> fillerWords_;
    /**
     * Rule processor
     */
    LabelRuleProcessor ruleProcessor_;
    /**
     * Word dictionary
     */
    Dict dict_;
    /**
     * Vocabulary
     */
    Vocab vocab_;
    /**
     * HMM dictionary
     */
    HmmDict hmmDict_;
    /**
     * Trellis tree for a given grammar
     */
    TrellisTree trellisTree_;
    /**
     * FSM
     */
    FsmGrammarSet fsm_;
    /**
     * Recognizer context config to use
     */
    RecognizerContextConfig recoConfig_;
    /**
     * Text to use for recognition grammar
     */
    String text_;
    /**
     * Number of frames to score per cache refill
     */
    int scoreFrameN_ = 1;
}
