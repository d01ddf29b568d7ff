package com.jalmevan.xcalibur.jsapi;

import com.talmezo.recognition.IDictionary;
import com.talmezo.recognition.IUserProfile;
import com.talmezo.recognition.IWord;
import com.talmezo.recognition.WordFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.speech.Word;

/**
 * Implementation of the JSAPI Vocabulary Manager. 
 * <P>The purpose of the vocabulary manager is to manage the 
 * words known to the speech recognition engine.
 *
 */

public class VocabManager implements javax.speech.VocabManager
{
	private HashSet problemWords_;
	private Vector wordsPending_;
	/**
	 * Parallel to wordsPending_: entry i is the operation for word i, so both vectors must always
	 * grow and shrink together.
	 */
	private Vector wordsPendingOp_; 		// operation to do: Boolean->add/remove, Float->cost
	/**
	 * Count of leading entries already applied to the dictionaries; commitChanges resumes from
	 * here.
	 */
	private int wordsPendingCommitted_;
	private IDictionary[] dicts_;

	protected VocabManager(IDictionary[] dicts) 
		throws IllegalArgumentException
	{ 
		problemWords_ = new HashSet();
		wordsPending_ = new Vector();
		wordsPendingOp_ = new Vector();
		wordsPendingCommitted_ = 0;
		dicts_ = dicts;
	} 

	protected static Word fromIWord(IWord iword) 
	{
		Word w = new Word();
		w.setWrittenForm(iword.getWrittenForm());
		w.setSpokenForm(iword.getSpokenForm());
		String[] pron = iword.getPronunciations();
		// An empty pronunciation array is left unset, so the Word keeps no pronunciations.
		if (pron.length > 0) 
			w.setPronunciations(pron);
		return w;
	}

	protected static IWord toIWord(Word w) 
	{
		IWord iword;
		// Without pronunciations the two-argument factory is used, letting the dictionary supply
		// them.
		if (w.getPronunciations() == null) 
		{
			iword = WordFactory.construct(w.getWrittenForm(), w.getSpokenForm());
		}
		else
		{
			iword = WordFactory.construct(w.getWrittenForm(), w.getSpokenForm(), w.getPronunciations());
		}
		return iword;
	}

	protected synchronized void addProblemWord(IWord w)
	{
		// Wrapped in WordXC so the HashSet drops duplicates by content rather than identity.
		Word wjsapi = new WordXC(w);
		problemWords_.add(wjsapi);
	}

	public synchronized void addWord(Word w) 
	{
		IWord iword = toIWord(w);
		wordsPending_.add (iword);
		wordsPendingOp_.add(new Boolean(true));
	}

	/**
	 * Add a list of new words to the active vocabulary.
	 */
	public synchronized void addWords (Word[] words) 
	{
		for (int i=0; i<words.length; i++)
		{
			addWord(words[i]);
		}
	}
    
	/** 
	 * Set changes to system vocabulary.
	 */
	protected synchronized void commitChanges ()
	{
		// Applies only entries queued since the last commit, to every dictionary in turn.
		for (int i=wordsPendingCommitted_; i<wordsPending_.size(); i++)
		{
			wordsPendingCommitted_ = i;
			IWord iword = (IWord) wordsPending_.get(i);

			if (wordsPendingOp_.get(i) instanceof java.lang.Boolean)
			{
				boolean add = ((Boolean) wordsPendingOp_.get(i)).booleanValue();
				for (int j=0; j<dicts_.length; j++)
				{
					try {
						if (add)
							dicts_[j].addWord(iword);
						else
							dicts_[j].removeWord(iword.getWrittenForm(), iword.getSpokenForm());
					} catch (Exception x) {
						// A failed add records a problem word; a failed removal is ignored.
						if (add)
							addProblemWord(iword);
					} 
				}
			} 
			else // add cost-factor
			{
				float cost = ((Float) wordsPendingOp_.get(i)).floatValue();
				for (int j=0; j<dicts_.length; j++)
				{
					// Unlike add and remove, a cost failure is not caught and propagates, leaving
					// wordsPendingCommitted_ at this entry.
					dicts_[j].setCost(iword, cost);
				}
			}
		}
		wordsPendingCommitted_= wordsPending_.size();
	}

	public IWord[] getWordVariants(String writtenForm)
	{
		// Lookups always use only the first dictionary.
		return dicts_[0].getWordVariants(writtenForm);
	}

	/** 
	 * Get words in known vocabulary.
	 * 
	 * @param writtenForm  
	 * 		The written form of interest, or null 
	 * 		to obtain all added words.
	 * 
	 * @return 
	 * 		all words for the given written form, or 
	 * 		null if no matching words are found.
	 */
	public synchronized Word[] getWords (String writtenForm)
	{
		Vector v = new Vector();

		if (writtenForm == null)
		{
			IWord[] iwords = dicts_[0].getAddedWords();
			for (int i=0; i<iwords.length; i++)
			{
				try {
					v.add(fromIWord(iwords[i]));
				} catch (NoSuchElementException nsee) {
				}
			}
		}
		else
		{
			try {
				IWord[] iwords = dicts_[0].getWordVariants(writtenForm);
				for (int i=0; i<iwords.length; i++)
					v.add(fromIWord(iwords[i]));
			} catch (NoSuchElementException nsee) {
			}
		}

		// Returns null rather than an empty array when nothing matches.
		if (v.size() == 0)
			return null;
		else
		{
			Word[] rc = new Word[v.size()];
			for (int i=0; i<v.size(); i++)
			{
				rc[i] = (Word) v.get(i);
			}
			return rc;
		}
	}

	/** Test, if word is already known.
	 *
	 */
	public boolean isWordValid(IWord w)
	{
		return dicts_[0].checkWord(w);
	}

	public boolean isWordValid(Word w)
	{
		return isWordValid(toIWord(w));
	}

	/**
	 * List the words that could not be added while committing changes.
	 *
	 *@return array of problem words; zero-length if no problems   
	 */
	public synchronized Word[] listProblemWords()
	{
		Word[] problemWordsArray = new Word[problemWords_.size()];
		
		Iterator iter_ = problemWords_.iterator();
		int i = 0;
		while (iter_.hasNext())
		{
			problemWordsArray[i] = (Word) iter_.next();
			i++;
		}
		return problemWordsArray;
	}

	/**
	 * frees data kept to propagate changes to user-profiles.
	 * (if words are not removed from vocabulary).
	 */
	protected synchronized void releaseUserProfileData()
	{
		// Discards entries already committed and keeps the uncommitted ones, rebasing the counter
		// to 0; for example with 3 committed out of 5, the last 2 remain.
		if (wordsPendingCommitted_>0)
		{
			Vector tmpPendingItems = new Vector();
			Vector tmpPendingOperations = new Vector();

			for (int i=wordsPendingCommitted_; i<wordsPending_.size(); i++)
			{
				tmpPendingItems.add(wordsPending_.get(i));
				tmpPendingOperations.add(wordsPendingOp_.get(i));
			}
			wordsPending_ = tmpPendingItems;
			wordsPendingOp_ = tmpPendingOperations;
			wordsPendingCommitted_=0;
		}
	}

	/**
	 * Removes a single word from the active vocabulary.
	 *
	 * @param w the word to remove.                        
	 */
	public synchronized void removeWord(Word w) throws IllegalArgumentException
	{
		IWord iword = toIWord(w);
		wordsPending_.add (iword);
		wordsPendingOp_.add(new Boolean(false));
	}

	/**
	 * Removes a list of words from the active vocabulary.
	 *
	 * @param words the words to remove.
	 */
	public synchronized void removeWords(Word[] words) throws IllegalArgumentException
	{
		for (int i=0; i<words.length; i++)
		{
			removeWord(words[i]);
		}
	}

	/**
	 * set a cost on a word.
	 * @param 	w			word to bias
	 * @param 	probability	cost to set
	 */
	public synchronized void setCost (Word w, float probability)
	{
		IWord iword = toIWord(w);
		wordsPending_.add (iword);
		wordsPendingOp_.add(new Float(probability));
	}

	/** 
	 *	Apply committed word additions and removals to the user profile.
	 */
	protected synchronized void updateUserProfile (IUserProfile ip)
	{
		// Replays only committed add and remove operations; cost entries are skipped here.
		for (int i=0; i<wordsPendingCommitted_; i++)
		{
			IWord iword = (IWord) wordsPending_.get(i);

			if (wordsPendingOp_.get(i) instanceof java.lang.Boolean)
			{
				if (((Boolean) wordsPendingOp_.get(i)).booleanValue())
					ip.addWord(iword);
				else
					ip.removeWord(iword);
			}
		}
		releaseUserProfileData();
	}

	private static class WordXC extends Word 
	{
		public WordXC(IWord w) {
			this.setWrittenForm(w.getWrittenForm());
			this.setSpokenForm(w.getSpokenForm());
			String[] pron = w.getPronunciations();	
			if (pron.length > 0)
				this.setPronunciations(pron);
		}

		public boolean equals(Object o) {
			if (o == null || !(o instanceof WordXC))
				return false;
			WordXC w = (WordXC) o;
			String s1 = w.getWrittenForm();
			String s1_= this.getWrittenForm();
			if ((s1 == null) ^ (s1_ == null))
				return false;
			if (s1 != null && !s1.equals(s1_))
				return false;
			s1_= getSpokenForm();
			s1 = w.getSpokenForm();
			if ((s1 == null) ^ (s1_ == null))
				return false;
			if (s1 != null && !s1.equals(s1_))
				return false;
			// Categories are compared by value as ints.
			if (w.getCategories() != this.getCategories())
				return false;
			String[] s1_arr = w.getPronunciations();
			String[] s2_Arr = this.getPronunciations();
			if ((s1_arr == null) ^ (s2_Arr == null))
				return false;
			if (s1_arr != null)
			{
				if (s1_arr.length != s2_Arr.length)
					return false;
				for (int i= 0; i < s1_arr.length; i++)
					if (!s1_arr[i].equals(s2_Arr[i]))
						return false;
			}

			return true;
		};
		/**
		 * Built from the written and spoken forms only, consistent with equals, since equal
		 * objects share both.
		 */
		public int hashCode() {
			int hash = 0;
			if (getWrittenForm() != null)
				hash = getWrittenForm().hashCode();
			if (getSpokenForm() != null)
				hash ^= getSpokenForm().hashCode();
			return hash;
		}
	}
}
