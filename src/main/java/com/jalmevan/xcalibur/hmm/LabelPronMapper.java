package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.inducer.DictIterator;
import com.jalmevan.xcalibur.inducer.Inst;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.recognition.DictionaryBase;
import com.jalmevan.xcalibur.recognition.RecognizerSync;
import com.jalmevan.xcalibur.word.Vocab;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.talmezo.recognition.IRecognizerContext;
import com.talmezo.recognition.IRecognizerContextDictation;
import com.talmezo.recognition.IRecognizerContextGrammar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Rewrites label pronunciations so words whose inst sequence has the same phone sequence as a
 * dictionary pron are mapped onto that dictionary pron, learning new mappings as labels are
 * processed.
 */
public class LabelPronMapper extends LabelMapper
{
   /**
    * One known pronunciation of a word; depProns_ lists label prons already resolved to pron_, so
    * repeats are answered without recomputing phones.
    */
   protected static class PronPhones
   {
      public ArrayList<Integer> pron_; // Pronunciation as inst indices
      public ArrayList<Integer> phones_; // Phone sequence for the pron
      public ArrayList<ArrayList<Integer>> depProns_; // Array of array of inst indices

      PronPhones(ArrayList<Integer> pron, ArrayList<Integer> phones)
      {
         pron_ = pron;
         phones_ = phones;
         depProns_ = new ArrayList<ArrayList<Integer>>(0);
      }
   }

   class Attrib
   {
      public int attribX_;
      public int valueX_;

      public Attrib(int attribX, int valueX)
      {
         attribX_ = attribX;
         valueX_ = valueX;
      }
   }

   /**
    * Keyed by word text; each entry holds every pron for that word, including those added while
    * mapping labels, so the lists grow across calls to map.
    */
   HashMap<String, ArrayList<PronPhones>> dictionary_ = new HashMap<String, ArrayList<PronPhones>>(60000);
   InstMap instMap_;
   String phoneAttrib_;
   int phoneAttribX_;
   HashMap<String, ArrayList<Attrib>> preserveInsts_;
   boolean debugLogging_ = false;

   public void setDebugLogging( boolean debug )
   {
      debugLogging_ = debug;
   }

   /**
    * phoneAttribX_ must be resolved before addDict, because addDict computes phone sequences with
    * it.
    */
   public LabelPronMapper(Dict dict, String phoneAttrib, List<String> preserveInsts)
   {
      phoneAttrib_ = phoneAttrib;
      instMap_ = dict.getInstMap();
      phoneAttribX_ = instMap_.getAttribIndex(phoneAttrib_);
      initPreserveInstances(preserveInsts);
      addDict(dict);
   }

   /**
    * Constructor. 
    *  
    * @param recognizer The recognizer object
    */
   public LabelPronMapper(RecognizerSync recognizer, String phoneAttrib, List<String> preserveInsts)
   {
      phoneAttrib_ = phoneAttrib;
      instMap_ = recognizer.getEngineAcoustic().getHmmMap().getModelInducer().getInstMap();
      phoneAttribX_ = instMap_.getAttribIndex(phoneAttrib_);
      initPreserveInstances(preserveInsts);

      // Add the content of all dictionaries
      IRecognizerContext[] contexts = recognizer.getContexts();
      for( IRecognizerContext context : contexts )
      {
         // Only dictation and grammar contexts contribute dictionaries; any other context type is
         // skipped.
         if( context instanceof IRecognizerContextDictation
               || context instanceof IRecognizerContextGrammar )
         {
            DictionaryBase db = (DictionaryBase) context.getDictionary();
            Dict dict = db.getDict();
            addDict(dict);
         }
      }
   }

   /**
    * A word with several pronunciations gets one PronPhones per pron, in iterator order; duplicate
    * prons are appended again, not merged.
    */
   protected void addDict(Dict dict)
   {
      DictIterator di = dict.begin();
      while( !di.isNull() )
      {
         // Add the current pronunciation
         String word = di.getWord();
         ArrayList<PronPhones> pronPhones = dictionary_.get(word);
         if( pronPhones == null )
         {
            pronPhones = new ArrayList<PronPhones>(1);
            dictionary_.put(word, pronPhones);
         }
         int[] pron = di.getArray();
         ArrayList<Integer> phones = getPhoneSequence(pron);
         pronPhones.add(new PronPhones(asList(pron), phones));
         di.next();
      }
   }

   protected int[] asArray(ArrayList<Integer> pron)
   {
      int[] p = new int[pron.size()];
      for( int i = 0 ; i < pron.size() ; ++i )
      {
         p[i] = pron.get(i);
      }
      return p;
   }

   protected ArrayList<Integer> asList(int[] pron)
   {
      ArrayList<Integer> p = new ArrayList<Integer>(pron.length);
      for( int i : pron )
      {
         p.add(i);
      }
      return p;
   }

   public InstMap getInstMap()
   {
      return instMap_;
   }

   /**
    * Consumes every inst of the current word, so the iterator ends on the next word boundary or at
    * the end of the label. Returns the pron to write over the word, or null when the label is left
    * as is: unknown word, pron already in the dictionary, or no dictionary pron with the same
    * phones.
    */
   protected ArrayList<Integer> getNewPron(LabelItemIterator li, Vocab vocab)
   {
      // Get the current word from the iterator and the inst
      ArrayList<Integer> pron;
      String word_s = vocab.getWord(li.getWord());

      // Build the dictionary pronunciation by gathering all the insts in this word
      pron = new ArrayList<Integer>();
      // A do-while, so at least one inst is taken even if the iterator sits on a boundary.
      do
      {
         int inst = li.getInst();
         pron.add(inst);
         li.nextInst();
      } while (!li.isNull() && !li.isWordBoundary());

      // Get the list of pronunciations for this word
      ArrayList<PronPhones> pronPhones = dictionary_.get(word_s);
      if( pronPhones == null )
      {
         return null;  // word not in the dictionary
      }

      // See if a mapped pron already exists for this pron
      for( PronPhones pp : pronPhones )
      {
         // Exact matches are checked before cached mappings, so a pron that is itself in the
         // dictionary is never remapped.
         if( pp.pron_.equals(pron) )
         {
            return null;  // the pron is already in its final form
         }
         else
         {
            // See if this pron is an existing mapped pron
            for( ArrayList<Integer> dep : pp.depProns_ )
            {
               if( dep.equals(pron) )
               {
                  if( debugLogging_ )
                  {
                     Log.getInfo().write("Found cached substitution for word '" + word_s + "'\n");
                  }
                  return pp.pron_;
               }
            }
         }
      }

      // Get the phone sequence for the input pron
      ArrayList<Integer> phonesArray = getPhoneSequence(asArray(pron));

      // See if this phone sequence exists in the dictionary
      for( PronPhones pp : pronPhones )
      {
         if( pp.phones_.equals(phonesArray) )
         {
            // Pron found.  See if it can be re-used.
            
            // Get a modified pron with insts/attribs preserved from the dictionary pron
            ArrayList<Integer> newPron = preserveInstances(pron, pp.pron_);
            // If preserving leaves the label pron unchanged, it is recorded as a pron of its own
            // so later lookups hit the exact-match path above.
            if( newPron.equals(pron) )
            {
               // The instances match - no mapping necessary
               pronPhones.add(new PronPhones(newPron, pp.phones_));
               return null;
            }
            else
            {
               // The modified pron that preserves some of the input instances may be reused
               // see if the current pron is an existing mapped pron
               boolean found = false;
               // Reuses an existing entry for newPron so the same derived pron is not stored
               // twice; the label pron becomes a dependent of it for the cache lookup.
               for( PronPhones pp2 : pronPhones )
               {
                  if( pp2.pron_.equals(newPron) ) 
                  {
                     pp2.depProns_.add(pron);
                     found = true;
                     break;
                  }
               }
               if( !found )
               {
                  PronPhones pp2 =new PronPhones(newPron, pp.phones_);
                  pp2.depProns_.add(pron);
                  pronPhones.add(pp2);
               }
               return newPron;
            }
         }
      }

      // New phone sequence used, no pron mapping required
      return null;
   }

   /**
    * Keyed by the word's start frame; words needing no mapping are absent.
    */
   protected HashMap<Integer, ArrayList<Integer>> getNewProns(Label label, Vocab vocab)
   {
      HashMap<Integer, ArrayList<Integer>> newPronsMap = new HashMap<Integer, ArrayList<Integer>>();
      LabelItemIterator li = label.begin();
      while (!li.isNull())
      {
         // Read before getNewPron, which moves the iterator to the next word.
         int frame = li.getFrame();
         // getNewPron advances the iterator past the current word
         ArrayList<Integer> newPron = getNewPron(li, vocab);
         if( newPron != null )
         {
            newPronsMap.put(frame, newPron);
         }
      }
      return newPronsMap;
   }

   protected ArrayList<Integer> getPhoneSequence(int[] pron)
   {
      Inst[] insts = instMap_.getAt(pron);
      ArrayList<Integer> phones = new ArrayList<Integer>(insts.length);
      for( int j = 0 ; j < insts.length ; ++j )
      {
         int val = insts[j].getValue(phoneAttribX_, instMap_);
         phones.add(val);
      }
      return phones;
   }

   @SuppressWarnings("static-access")
   protected void initPreserveInstances(List<String> preserveInsts)
   {
      preserveInsts_ = new HashMap<String, ArrayList<Attrib>>();
      for( String instName : preserveInsts )
      {
         // Get the attribute values for the current instance
         int instIndex = instMap_.forName(instName);
         Inst inst = instMap_.getAt(instIndex);
         int[] attribs = inst.getAttribs(instMap_);
         ArrayList<Attrib> attribValues = new ArrayList<Attrib>(attribs.length);
         for (int j : attribs)
         {
            attribValues.add(new Attrib(j, inst.getValue(j, instMap_)));
         }
         preserveInsts_.put(instName, attribValues);
      }
   }

   /**
    * Walks the label in the same way map does, reading the old inst names before they are
    * overwritten, so it must run before map.
    */
   protected void logMappings( LabelIterator li, HashMap<Integer, ArrayList<Integer>> newPronsMap )
   {
      if( !debugLogging_ )
      {
         return;
      }
      Label label = li.getLabel();
      LabelMap labelMap = li.getLabelMap();
      InstMap instMap = labelMap.getInstMap();
      Vocab vocab = labelMap.getVocab();
      
      LabelItemIterator liWord = label.begin();
      while( !liWord.isNull() )
      {
         int frame = liWord.getFrame();
         ArrayList<Integer> newPron = newPronsMap.get(frame);
         if( newPron != null )
         {
            String word = vocab.getWord(liWord.getWord());
            StringBuffer oldPron = new StringBuffer();
            do
            {
               oldPron.append(liWord.getInstName()).append(' ');
               liWord.nextInst();
            } while( !liWord.isNull() && !liWord.isWordBoundary() );

            StringBuffer newProns = new StringBuffer();
            for( Integer inst : newPron )
            {
               newProns.append(instMap.toString(inst));
               newProns.append(' ');
            }
            Log.getInfo().write("Mapping word '" + word 
                  + "' at frame " + frame 
                  + " from pron '" + oldPron 
                  + "' to new pron '" + newProns + "'\n");
         }
         else
         {
            liWord.nextWord();
         }
      }
   }

   /**
    * Assumes a mapped word spans as many insts as newPron, which holds when both come from the
    * same phone sequence; the loop also stops at the end of the label.
    */
   protected void map(Label label, HashMap<Integer, ArrayList<Integer>> newPronsMap)
   {
      LabelItemIterator li = label.begin();
      while( !li.isNull() )
      {
         int frame = li.getFrame();
         ArrayList<Integer> newPron = newPronsMap.get(frame);
         if( newPron != null )
         {
            // Map the label to the new pronunciation
            for (int i = 0; !li.isNull() && i < newPron.size(); ++i)
            {
               // The frame is re-read each step, since every inst of the word has its own frame.
               label.addInst(li.getFrame(), newPron.get(i));
               li.nextInst();
            }
         }
         else
         {
            li.nextWord();
         }
      }
   }

   /* (non-Javadoc)
    * @see com.jalmevan.xcalibur.hmm.LabelMapper#map(com.jalmevan.xcalibur.hmm.LabelIterator)
    */
   @Override
   public void map(LabelIterator obj)
   {
      // The order matters: new prons are found and logged from the untouched label, then written.
      Vocab vocab = obj.getLabelMap().getVocab();
      Label label = obj.getLabel();

      // Find any new prons in this label
      HashMap<Integer, ArrayList<Integer>> newPronsMap = getNewProns(label, vocab);
      logMappings(obj, newPronsMap);

      // Map in the new prons
      map(label, newPronsMap);
   }

   /**
    * Starts from the dictionary pron and, at each position, keeps a preserve-marked variant where
    * the label inst carries all attribute values of a preserve inst but the dictionary inst does
    * not. Returns dictPron itself when nothing is kept.
    */
   @SuppressWarnings("static-access")
   protected ArrayList<Integer> preserveInstances(ArrayList<Integer> labelPron, ArrayList<Integer> dictPron)
   {
      ArrayList<Integer> newPron = new ArrayList<Integer>(dictPron.size());
      boolean changed = false;
      // Indexes dictPron by label positions; callers pass prons with equal phone sequences, so
      // both have the same length.
      for( int i = 0 ; i < labelPron.size() ; ++i )
      {
         newPron.add(dictPron.get(i));

         // Get the label inst at this position
         int labelOldInst = labelPron.get(i);
         Inst labelOldInstObj = instMap_.getAt(labelOldInst);

         // Get the dictionary inst at this position (tentative)
         int dictInst = dictPron.get(i);
         Inst dictInstObj = instMap_.getAt(dictInst);

         // Test each attribute that may cause a preserve to occur
         for( String instName : preserveInsts_.keySet() )
         {
            ArrayList<Attrib> attribValues = preserveInsts_.get(instName);
            boolean attribMatch = true;
            for( Attrib attrib : attribValues )
            {
               if( labelOldInstObj.getValue(attrib.attribX_, instMap_) != attrib.valueX_ )
               {
                  attribMatch = false;
               }
            }

            // Make sure the dictionary instance does not have a matching set of attributes
            // If it does it will not be preserved
            if( attribMatch )
            {
               attribMatch = true;
               for( Attrib attrib : attribValues )
               {
                  if( dictInstObj.getValue(attrib.attribX_, instMap_) != attrib.valueX_ )
                  {
                     attribMatch = false;
                  }
               }
               if( !attribMatch )
               {
                  // OK, we have a case where an inst values is prevented from being over-written
                  changed = true;
                  // Several preserve insts can match one position; each adds its name to the inst
                  // description built so far.
                  newPron.set(i, instMap_.concatenateDesc(instMap_.toString(newPron.get(i)), instName));
               }
            }
         }
      }
      return changed ? newPron : dictPron;
   }

   public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor
   {
      private static final long serialVersionUID = 1L;

      public Descriptor(String namespaceURI, Attributes attribs, Node firstNode, Document document) throws Throwable
      {
         super(namespaceURI, attribs, firstNode, document);
      }

      public Object buildObject(Dict dict, RecognizerSync recognizer, boolean store) throws Throwable
      {
         Log.getInfo().write("\n" + toString() + "\n");
         String phoneAttrib = getAttribute("phoneAttrib");
         String preserve = getAttribute("preserveInsts", "");
         // Names are separated by one or more spaces; an absent or empty attribute splits to a
         // single empty string, which the next test turns into an empty list.
         List<String> preserveInsts = Arrays.asList(preserve.split(" +"));
         if( preserveInsts.size() == 1 && preserveInsts.get(0).length() == 0 )
         {
            // Handle 'null' case
            preserveInsts = new ArrayList<String>(0);
         }
         boolean debug = getBooleanAttribute("debug", false);
         LabelPronMapper mapper;
         // A given dictionary takes priority; the recognizer's contexts are used only when dict is
         // null.
         if( dict != null )
         {
            mapper = new LabelPronMapper(dict, phoneAttrib, preserveInsts);
         }
         else
         {
            mapper = new LabelPronMapper(recognizer, phoneAttrib, preserveInsts);
         }
         mapper.setDebugLogging(debug);
         if( store )
         {
            setObject(mapper);
         }
         buildNodes(mapper, store);
         return mapper;
      }
   }
}
