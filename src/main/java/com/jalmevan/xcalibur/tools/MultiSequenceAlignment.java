package com.jalmevan.xcalibur.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.PriorityQueue;

/**
*   Multiple Sequence Alignment(MSA): takes one reference and k hypotheses and finds
*   the minimum-cost multi-dimensional dynamic programming alignment of all of them.
* 
*   Implementation: 
*   1. Finds pairwise alignments using dynamic programming (dpAlign()), filling each
*      matrix from the end of both sequences, so that every state holds the
*      remaining cost to the end.
*   2. Uses the sum of the pairwise remaining costs as the future cost of a state
*      (getFutureCost()).
*   3. Runs a best-first search over the positions in all sequences, expanding every
*      combination of moves, until all positions are at the end of their own sequence.
*/
public class MultiSequenceAlignment<W, Cost extends MultiSequenceAlignmentCost<Cost>> {

  // number of sequences to align
  int nSeq_;
  // calculates costs for pairwise alignment
  PairwiseAlignCosts<PairwiseCostFunction<W, Cost>> costs_;
  // keeps track of the zero cost for a sub class of MultiSequenceAlignmentCost
  MultiSequenceAlignmentCost.Factory<Cost> costFactory_;
  
  // this is a buffer of costs for every step in the last alignment
  List<Cost> stepCosts_;
  // the last executed alignment cost
  Cost lastAlignmentCost_;
  /**
   * Vocab index 0 is the empty element used for gaps in every pairwise cost.
   */
  private final int vocabNonWordIndex_ = 0;
  
  //***************************************************************************************//
  //************************************* Search State ************************************//
  //***************************************************************************************//
  
/**
 * the state of a search
 * a cost function should implement the Comparable interface
 */
private static class SearchState<Cost extends Comparable<Cost>> 
                            implements Comparable<SearchState<Cost>> {
 /**
  * start from (0,0,...0), the position mean the index of the first element
  * not aligned in each sequence so that pos_[i] == sequence(i).size()
  * means the end of the alignment process for sequence(i)
  */
 public HashableIntArray state_;

 public Cost cost_;
 
 // we add future cost
 public Cost futureCost_;
 
 // total cost = future cost + actual cost
 public Cost totalCost_;
 
 // back pointer to the neighbouring state of the alignment path
 public SearchState<Cost> ptr_;

 
 /**
  * Pairwise DP cells never go into a hash map, so no hash code is computed for them.
  */
 SearchState(int i, int j) {
   state_ = new HashableIntArray(i, j);
 }
 
 SearchState(int[] pos, Cost cost, Cost futCost, Cost totCost, SearchState<Cost> ptr) {
   state_ = new HashableIntArray(pos);
   cost_ = cost;
   futureCost_ = futCost;
   totalCost_ = totCost;
   ptr_ = ptr;
 }

 @Override
 public int compareTo(SearchState<Cost> state) {
   // Orders the priority queue by actual plus future cost, so the cheapest estimated path is
   // expanded first.
   return totalCost_.compareTo(state.totalCost_);
 }


 public void set(Cost cost, SearchState<Cost> ptr) {
   cost_ = cost;
   ptr_ = ptr;
 }
}

  //***************************************************************************************//
  //************************************* Hashable Int Array ******************************//
  //***************************************************************************************//

  /** 
   * A HashableIntArray object is an array of Int that can be used 
   * as a key in a HashMap without concerning the HashCode
   */
  private static class HashableIntArray {
   public int[] pos_;
   public int hashCode_;
   
   /**
    * hashCode_ stays 0 here; this form is only used for the DP matrix cells.
    */
   HashableIntArray(int i, int j) {
     pos_ = new int[2];
     pos_[0] = i;
     pos_[1] = j;
   }
   HashableIntArray(int[] arr) {
     // The array is cloned because the caller reuses its position buffer for every candidate.
     pos_ = arr.clone();
     hashCode_ = Arrays.hashCode(pos_);
   }
   
   // we have to override the Object version
   @Override
   public boolean equals(Object obj) {
     if (obj==null || !(obj instanceof HashableIntArray)) {
       return false;
     }
     HashableIntArray o = (HashableIntArray) obj;
     return Arrays.equals(pos_, o.pos_);
   }
   
   // we have to override the Object version
   @Override
   public int hashCode() {
     return hashCode_;
   }
   
  }
  
  
  //***************************************************************************************//
  //**************************************** PairwiseAlignCosts ***************************//
  //***************************************************************************************//

  /**
   *  calculates pairwise alignment costs with the cost function
   *  assigned to each pair of sequences
   */
   private class PairwiseAlignCosts<CostFuncT extends PairwiseCostFunction<W, Cost>> {
    
    ArrayList<CostFuncT> costFuncList_;

    // words by their vocab index; index 0 is the empty element
    private ArrayList<W> vocab_;
    
    // index into costFuncList_ for each pair of sequences:
    // costFuncMap_.get(seq1).get(seq2) is the index of the cost function for seq1 & seq2
    private ArrayList<ArrayList<Integer>> costFuncMap_;
    public PairwiseAlignCosts(int nSeq) {
      costFuncList_ = new ArrayList<CostFuncT>();
      costFuncMap_ = new ArrayList<ArrayList<Integer>>();
      for(int seq1=0; seq1<nSeq; seq1++)
      {
        costFuncMap_.add(new ArrayList<Integer>());
        for(int seq2=0; seq2<nSeq; seq2++)
        {
          costFuncMap_.get(seq1).add(null);
        }
      }
      vocab_ = getEmptyVocab();
    }
    
    private ArrayList<W> getEmptyVocab() {
      ArrayList<W> vocab = new ArrayList<W>(100);
      // null place for NULL (unassigned)
      vocab.add(null);
      return vocab;
    }
    
    public void clear() {
      vocab_ = getEmptyVocab();
    }
    
    public Cost getCost(int seq1Ind, int seq1Pos, int seq2Ind, int seq2Pos) {
      int cfuncInd = costFuncMap_.get(seq1Ind).get(seq2Ind);
      // seq1Pos and seq2Pos are vocab indices, not positions; index 0 maps to the null (gap)
      // element.
      return costFuncList_.get(cfuncInd).getCost(vocab_.get(seq1Pos), vocab_.get(seq2Pos));
    }
    public ArrayList<W> getVocab() {
      return vocab_;
    }
    public void setCostFunction(int seq1Ind, int seq2Ind, CostFuncT costFunc) {
      // Cost functions are shared by identity or equals, so one function serves many pairs.
      int potCfuncInd = costFuncList_.indexOf(costFunc);
      int cfuncInd;
      if (potCfuncInd == -1) {
        cfuncInd = costFuncList_.size();
        costFuncList_.add(costFunc);
      }
      else {
        cfuncInd = potCfuncInd;
      }
      costFuncMap_.get(seq1Ind).set(seq2Ind, cfuncInd);
      // Changing any cost function resets the vocabulary, so indices built earlier are no longer
      // valid.
      clear();
    }
  }
  
  
  //***************************************************************************************//
  //**************************************BinaryIterator(int n)******************************//
  //***************************************************************************************//

  /** 
  * An iterator that creates every binary combination
  * of a given length
  */
  private static class BinaryIterator {
    int n_;
    boolean[] states_;

    // the actual binary 'counter'
    int ctr_;

    /** Constructor
    * @param len how many boolean to iterate
    */
    BinaryIterator(int len) {
      n_ = len;
      states_ = new boolean[n_];
      reset();
    }

    public boolean[] getNextPos() {
      for (int i=0; i<n_; i++)
      {
        // Bit i of the counter says whether sequence i advances; for n=3, counter 5 gives
        // {true,false,true}.
        states_[i] = (((1<<i) & ctr_) > 0);
      }
      ctr_++;
      return states_;
    }

    public boolean isEnd() {
      // There are 2^n combinations, so n must stay below 31.
      return ctr_==(1<<n_);
    }

    public void reset() {
      ctr_ = 0;
    }
  }

 
  //***************************************************************************************//
  //***************************MultiSequenceAlignment Constructor**************************//
  //***************************************************************************************//
  
  public MultiSequenceAlignment(int nSeq, PairwiseCostFunction<W, Cost> refHypoCostFunc) {
    initForRefWithHyps(nSeq, refHypoCostFunc, refHypoCostFunc);
  }
 
  public MultiSequenceAlignment(int nSeq, PairwiseCostFunction<W, Cost> refHypoCostFunc,
      PairwiseCostFunction<W, Cost> hypoCostFunc) {
    initForRefWithHyps(nSeq, refHypoCostFunc, hypoCostFunc);
  }

  /**
   * This constructor sets no cost factory; setCostFunction must be called for every pair before
   * aligning.
   */
  public MultiSequenceAlignment(int nSeq) {
    nSeq_ = nSeq;
    costs_ = new PairwiseAlignCosts<PairwiseCostFunction<W, Cost>>(nSeq_);
  }
    
  //***************************************************************************************//
  //**************************************** backtrace()***************************//
  //***************************************************************************************//

  /**
   * return unwound list of search states into alignment matrix. For every step
   * the array holds the position in each sequence that the step consumes, or null
   * where the sequence does not move.
   */
  private ArrayList<Integer[]> backtrace(SearchState<Cost> lastSearch, boolean pairwise) {
    if (lastSearch==null) {
      return new ArrayList<Integer[]>(0);
    }

    SearchState<Cost> last = null;
    int pairwiseLen;
    if (!pairwise) {
      // reverse order
      pairwiseLen = 0;
      // Reverses the back-pointer chain in place so the walk goes from start to end; this rewrites
      // ptr_ of the search states.
      while (lastSearch!=null) {
        SearchState<Cost> ptr = lastSearch.ptr_;
        lastSearch.ptr_ = last;
        pairwiseLen++;
        last = lastSearch;
        lastSearch = ptr;
      }
      lastSearch = last;
    }
    else {
      // get length
      pairwiseLen = 0;
      SearchState<Cost> search = lastSearch;
      while (search!=null) {
        pairwiseLen++;
        search = search.ptr_;
      }
    }

    // One step fewer than states, since each step joins two states.
    ArrayList<Integer[]> finalAlign = new ArrayList<Integer[]>(--pairwiseLen);
    stepCosts_ = new ArrayList<Cost>(pairwiseLen);
    while(lastSearch.ptr_!=null) {
      SearchState<Cost> next = lastSearch.ptr_;
      // For pairwise paths this holds the remaining cost from this cell; for the search it holds
      // the accumulated cost.
      stepCosts_.add(lastSearch.cost_);
      Integer[] alignSince = new Integer[nSeq_];
      for(int seq=0; seq<nSeq_; seq++)
      {
        // A sequence whose position grows in the step consumes its element at the earlier
        // position.
        if (next.state_.pos_[seq] > lastSearch.state_.pos_[seq])
          alignSince[seq] = lastSearch.state_.pos_[seq];
        else 
          alignSince[seq] = null;
      }
      finalAlign.add(alignSince);
      lastSearch = next;
    }
    return finalAlign;
  }
  
  /** uses the pairwise alignments as future cost estimates
  */
  private SearchState<Cost> computeAlignment(List<List<Integer>> sequences, List<List<List<List<SearchState<Cost>>>>> pairAligns) {
    // PriorityQueue needs an initial capacity of at least 1
    PriorityQueue<SearchState<Cost>> stateQueue = new PriorityQueue<SearchState<Cost>>(Math.max(1, sequences.get(0).size()));
    HashMap<HashableIntArray, SearchState<Cost>> stateHash = new HashMap<HashableIntArray, SearchState<Cost>>();
    
    int[] startPt = new int[nSeq_];
    for(int seq=0; seq<nSeq_; seq++)
    {
      startPt[seq] = 0;
    }
    
    // figure out the initial future cost.  
    Cost futureCost = getFutureCost(pairAligns, startPt);
    SearchState<Cost> start = new SearchState<Cost>(startPt, costFactory_.getZeroCost(), futureCost, futureCost, null);
    
    BinaryIterator iter = new BinaryIterator(nSeq_);
    int[] nextPos = new int[nSeq_];

    while (true) {
      int endOfSeqNum = 0;
      for(int seq=0; seq<nSeq_; seq++)
      {
        if (start.state_.pos_[seq] == sequences.get(seq).size()) 
          endOfSeqNum++;
      }
        
      // terminate upper while loop
      if (endOfSeqNum == nSeq_)
        break;
 
      // for all next states
      for(iter.reset(),iter.getNextPos(); !iter.isEnd(); ) 
      {
        boolean[] move = iter.getNextPos();
        boolean valid = getNextPos(sequences, start.state_.pos_, move, nextPos);
        if (!valid)
          continue;
        
        Cost costForPos = getCost(sequences, start.state_.pos_, move);
        // add the parent's cost
        costForPos.accu(start.cost_);
        
        // figure out the future cost
        futureCost = getFutureCost(pairAligns, nextPos);
        Cost nextCost = costForPos.add(futureCost);

        SearchState<Cost> curr = new SearchState<Cost>(nextPos, costForPos, futureCost, nextCost, start);
        
        // if the state is in the set queue then don't add the new state
        // if the cost is not lower than that of the existing state
        SearchState<Cost> currInHash = stateHash.get(curr.state_);
 
        // A state is requeued only if strictly cheaper; the older queue entry then becomes stale.
        if (currInHash==null || currInHash.cost_.compareTo(costForPos)>0) {
          stateQueue.add(curr);
          stateHash.put(curr.state_, curr);
        }
      }
      
      // skip the top state until we get a state that is current
      while(true) {
        // Stale entries are dropped by checking they are still the one in the hash; the queue is
        // assumed never to run empty before the end.
        start = stateQueue.poll();
        SearchState<Cost> currInHash = stateHash.get(start.state_);
        
        if (start==currInHash)
          break;
      }
    }

    return start;
  }


  /** dynamic programming alignment of two sequences; every state holds the
  * cost from its position to the end of both sequences
  */
  private List<List<SearchState<Cost>>> dpAlign(int indOfSeq1, List<Integer> seq1, int indOfSeq2, List<Integer> seq2)
  {
    // the first dimension is the position in seq1; second dimension is the position in seq2
    int sizePos1 = seq1.size()+1;
    int sizePos2 = seq2.size()+1;
    List<List<SearchState<Cost>>> pairState = new ArrayList<List<SearchState<Cost>>>(sizePos1);
    
    // malloc memory for pairAlignState
    for(int pos1=0; pos1<sizePos1; pos1++)
    {
      List<SearchState<Cost>> subStateSeq2 = new ArrayList<SearchState<Cost>>(sizePos2);
      pairState.add(subStateSeq2);
      for(int pos2=0; pos2<sizePos2; pos2++)
      {
        subStateSeq2.add(new SearchState<Cost>(pos1, pos2));
      }
    }
    // The end corner has zero remaining cost; every other cell starts with null cost until a
    // neighbour reaches it.
    pairState.get(sizePos1-1).get(sizePos2-1).set(costFactory_.getZeroCost(),(SearchState<Cost>) null);

    // calculate accumulative cost
    // start to fill up the matrix from the lower-right corner
    for(int pos1=sizePos1-1; pos1>=0; pos1--)
    {
      for(int pos2=sizePos2-1; pos2>=0; pos2--)
      {
        SearchState<Cost> state = pairState.get(pos1).get(pos2);
 
        // update seq1
        if (pos1 > 0) {
          // Gap costs use vocab index 0 for the side that does not move.
          Cost costUpdate = state.cost_.add(costs_.getCost(indOfSeq1, seq1.get(pos1-1), indOfSeq2, 0));
          
          SearchState<Cost> neighbor = pairState.get(pos1-1).get(pos2);
          if (neighbor.cost_ == null || neighbor.cost_.compareTo(costUpdate) > 0) {
            neighbor.set(costUpdate, state);
          }
        }
        
        // update seq2
        if (pos2 > 0) {
          Cost costUpdate = state.cost_.add(costs_.getCost(indOfSeq1, 0, indOfSeq2, seq2.get(pos2-1)));
          
          SearchState<Cost> neighbor = pairState.get(pos1).get(pos2-1);
          if (neighbor.cost_ == null || neighbor.cost_.compareTo(costUpdate) > 0) {
            // put this new costUpdate into the SearchState
            neighbor.set(costUpdate, state);
          }
        }
        
        // match
        if (pos1 > 0 && pos2 > 0) {

          Cost costUpdate = state.cost_.add(costs_.getCost(indOfSeq1, seq1.get(pos1-1), indOfSeq2, seq2.get(pos2-1)));
          
          SearchState<Cost> neighbor = pairState.get(pos1-1).get(pos2-1);
          
          // if the upper neighbor not exist or it costs more then put the state cost into the upper neighbor
          if (neighbor.cost_ == null || neighbor.cost_.compareTo(costUpdate) > 0) {
            
            neighbor.set(costUpdate, state);
          }
        }
      }
    }
    return pairState;
  }
  
  /**
   * Find the best alignment.  
   * @param sequences
   * @return
   */
  private SearchState<Cost> findAlignment(List<List<W>> sequences) {
    List<List<Integer>> seqIntList = wordToVocabIndex(sequences, costs_.getVocab());

    List<List<List<List<SearchState<Cost>>>>> pairAligns = findPairwiseAlignments(seqIntList);
    
    SearchState<Cost> result;
    if (nSeq_ > 2) {
      result = computeAlignment(seqIntList, pairAligns);
    } else {
      // With two sequences the DP result is already optimal; cell (0,0) holds the full cost and
      // path.
      result = pairAligns.get(0).get(1).get(0).get(0);
    }

    // Only this cost is kept; stepCosts_ is refilled by backtrace.
    lastAlignmentCost_ = result.cost_;

    return result;
  }
  
  //***************************************************************************************//
  //**************************** findPairwiseAlignments(seqList)*************************// 
  //*************************************************************************************// 
  /**
   * Find pairwise alignments for sequences to be used in sub-alignment method.
   * Only the pairs with seqIndex1 < seqIndex2 are aligned; the others are null.
   * @param seqList
   * @return
   */
  private List<List<List<List<SearchState<Cost>>>>> findPairwiseAlignments(List<List<Integer>> seqList)
  {
    List<List<List<List<SearchState<Cost>>>>> seq = new ArrayList<List<List<List<SearchState<Cost>>>>>(seqList.size());
    for(int seqIndex1=0; seqIndex1<seqList.size(); seqIndex1++)
    {
      seq.add(new ArrayList<List<List<SearchState<Cost>>>>(seqList.size()));
      for(int seqIndex2=0; seqIndex2<seqList.size(); seqIndex2++)
      {
        List<List<SearchState<Cost>>> pairAli = null;
        if (seqIndex2 > seqIndex1)
        {
          pairAli = dpAlign(seqIndex1, seqList.get(seqIndex1), seqIndex2, seqList.get(seqIndex2));
        }
        // already initialized as size seqList.size()
        seq.get(seqIndex1).add(pairAli); 
      }
    }
    return seq;
  }  
  
  /**
   * Calculate the cost for moving from state 'oldState' with a sequence of moves
   * @param sequences
   * @param oldState
   * @param move
   * @return
   */
  private Cost getCost(List<List<Integer>> sequences, int[] oldState, boolean[] move)
  {
    Cost costUpdate = costFactory_.getZeroCost();

    for(int seq=0; seq<nSeq_; seq++)
    {
      // if move[seq] is 1 then the sub-alignment includes something from seq
      int seq1Pos = move[seq]? sequences.get(seq).get(oldState[seq]) : 0;
      
      for(int ind=seq+1; ind<nSeq_; ind++)
      {
        // Pairs where neither sequence moves add no cost, so every pair is scored as a sum of
        // pairs.
        if (move[seq] || move[ind])
        {
          int seq2Pos = move[ind]? sequences.get(ind).get(oldState[ind]) : 0;
          costUpdate.accu(costs_.getCost(seq, seq1Pos, ind, seq2Pos));
        }
      }
    }

    return costUpdate;
  }
  
  /**
  * calculate the future cost
  * @param MatchSub contains calculated future cost, MatchSub[seq1][seq2][pos1][pos2].cost
  * @param curPos nSeq dimentional array contains the curPos in hypos_ 
  * @return the sum of the pairwise future costs 
  *       which is seq1 -> seq2 + seq1 -> seq3 + ... seqN-1 -> seqN
  */
  private Cost getFutureCost(List<List<List<List<SearchState<Cost>>>>> MatchSub, int curPos[]) {
    Cost futureCost = costFactory_.getZeroCost();
    for(int seq1=0; seq1<nSeq_; seq1++)
    {
      for(int seq2=seq1+1; seq2<nSeq_; seq2++)
      {
        // Only pairs with seq1 < seq2 are filled, matching findPairwiseAlignments.
        futureCost.accu(MatchSub.get(seq1).get(seq2).get(curPos[seq1]).get(curPos[seq2]).cost_);
      } 
    }
    return futureCost;
  }

  /**
   * apply a sequence of moves to some start state
   * if it exceed the end point of a sequence, return false
   * pos is the input state, next is the output state
   */
  private boolean getNextPos(List<List<Integer>> hypos, int[] pos, boolean[] move, int[] next)
  {
    for( int seq=0; seq<nSeq_; seq++)
    {
      next[seq] = pos[seq] + (move[seq]?1:0);
      // A sequence may reach its size, meaning it is finished, but never pass it.
      if (next[seq] > hypos.get(seq).size())
        return false;
    }
    return true;
  }
  
  /**
   * Initialize an alignment, where the first sequence is supposed to be the
   * reference, and the other sequences are hypotheses.
   * @param numHyps number of sequences including the reference
   * @param refhypCostFunc cost function between the reference and a hypothesis
   * @param hypCostFunc cost function between two hypotheses
   */
  private void initForRefWithHyps(int numHyps, PairwiseCostFunction<W, Cost> refhypCostFunc,
      PairwiseCostFunction<W, Cost> hypCostFunc) {
    nSeq_ = numHyps;
    costs_ = new PairwiseAlignCosts<PairwiseCostFunction<W, Cost>>(nSeq_);
    // The reference-hypothesis function also supplies zero costs.
    costFactory_ = refhypCostFunc;
    
    // put cost that includes Truth in costs_
    for(int seq1=1; seq1<nSeq_; seq1++)
    {
      costs_.setCostFunction(0, seq1, refhypCostFunc);
    }
    // put cost that only includes hypos in costs_
    for(int seq1=1; seq1<nSeq_; seq1++)
    {
      for(int seq2=seq1+1; seq2<nSeq_; seq2++)
      {
        costs_.setCostFunction(seq1, seq2, hypCostFunc);
      }
    }
  }

  /**
   * Align sequences returning list of arrays where each array contains a
   * position in each of the n sequences, but null where a filler element would go
   * @param hyps
   * @return
   */
  public List<Integer[]> align(List<List<W>> hyps) {
    SearchState<Cost> bestAlignment = findAlignment(hyps);

    boolean pairwise;
    if (nSeq_==2)
      pairwise = true;
    else
      pairwise = false;

    return backtrace(bestAlignment, pairwise);
  }

  /**
   * Aligns the sequences and returns the cost of the best alignment.
   * @return Cost of the alignment of seqString
   */
  public Cost getAlignCost(List<List<W>> seqString) {
    SearchState<Cost> found = findAlignment(seqString);
    return found.cost_;
  }

  public Cost getLastAlignmentCost() {
    return lastAlignmentCost_;
  }
  
  
  //***************************************************************************************//
  //******************** boolean[] PairwiseCostFunction() *******************************//
  //***************************************************************************************//
  /**
   * for pairwise alignments costs
   *  each sequence pair shall have a costFactory
   *  each costs_ has nSeq_*(nSeq_-1)/2 cost functions
   */
  public interface PairwiseCostFunction<W, Cost extends MultiSequenceAlignmentCost<Cost>> extends MultiSequenceAlignmentCost.Factory<Cost> {
    Cost getCost(W elem1, W elem2);
  }

  /**
   * remap pairwise costs_ function from [seq#1][seq#2] to the specified pair
   */
  public void setCostFunction(int seqInd1, int seqInd2, PairwiseCostFunction<W, Cost> cf) {
    // The last function set becomes the cost factory used for zero costs.
    costFactory_ = cf;
    costs_.setCostFunction(seqInd1, seqInd2, cf);
    costs_.setCostFunction(seqInd2, seqInd1, cf);
  }
  
  /**
   * local cache of W->int index of words in vocab
   * @param sequences
   * @param vocab to be used/updated from this alignment
   * @return
   */
  protected List<List<Integer>> wordToVocabIndex(List<List<W>> sequences, ArrayList<W> vocab) {
    List<List<Integer>> seqIntList = new ArrayList<List<Integer>>();
    List<Integer> slIterator = null;
    // Rebuilds the word-to-index map from the shared vocab each call; new words are appended, so
    // indices stay stable until the vocab is cleared.
    HashMap<W, Integer> inds = new HashMap<W, Integer>(vocab.size());
    for(int voc=0; voc<vocab.size(); voc++)
    {
      // The null at index 0 is mapped too, so a null word gets the gap index.
      inds.put(vocab.get(voc), voc);
    }
    
    for(ListIterator<List<W>> i=sequences.listIterator(); i.hasNext();) {
      List<W> elem = i.next();
      slIterator = new ArrayList<Integer>();
      seqIntList.add(slIterator);
      for(ListIterator<W> j=elem.listIterator(); j.hasNext();) {
        W w = j.next();
        Integer ind = inds.get(w);
        if (ind==null) {
          inds.put(w, vocab.size());
          ind = vocab.size();
          vocab.add(w);
        }
        slIterator.add(ind);
      }
    }
    return seqIntList;
  }
}
