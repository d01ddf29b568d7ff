package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.base.Colorizer;
import com.jalmevan.xcalibur.tools.scoring.AlignmentToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * general tools to use the alignment classes
 * 
 *
 */
public class MultiSequenceAlignmentTools {

  public static final List<String> defaultTitles_ = Arrays.asList("REF: ", "HYP1:", "HYP2:", "HYP3:", "HYP4:", "HYP5:");

  /**
   * general align result object
   *
   * @param <W> type of the word seq
   * @param <Cost> type of the alignment cost vector
   */
  public static class AlignmentResult<W, Cost extends MultiSequenceAlignmentCost<Cost>> {

    public List<List<W>> wordSeqArray_;
    public List<Integer[]> alignment_;
    public Cost cost_;
    public List<Cost> stepCosts_;

    public AlignmentResult(List<List<W>> wordSeqArray, List<Integer[]> alignment) {
      wordSeqArray_ = wordSeqArray;
      alignment_ = alignment;
      cost_ = null;
    }

    public AlignmentResult(List<List<W>> wordSeqArray, List<Integer[]> alignment, Cost cost) {
      wordSeqArray_ = wordSeqArray;
      alignment_ = alignment;
      cost_ = cost;
    }

    public AlignmentResult(List<List<W>> wordSeqArray, List<Integer[]> alignment, Cost cost, List<Cost> stepCosts) {
      wordSeqArray_ = wordSeqArray;
      alignment_ = alignment;
      cost_ = cost;
      stepCosts_ = stepCosts;
    }

    public String toString() {
      StringBuilder sb = new StringBuilder();
      if ((wordSeqArray_ == null) || (wordSeqArray_.size() == 0))
        sb.append("AlignmentResult: unspecified word sequences.");
      else if (alignment_ == null)
        sb.append("AlignmentResult: unspecified alignment.");
      else {
        final int CELL_WIDTH = 30;
        sb.append("Alignment:\n");
        for (Integer tupleIndex[] : alignment_) {
          for (int objSeqIndex = 0; objSeqIndex < wordSeqArray_.size(); objSeqIndex++) {
            // Every aligned tuple must be non-null and have one index per word sequence.
            if (tupleIndex == null)
              throw new IllegalStateException("aligned tuple is null");
            else {
              int cellLen0 = sb.length();
              // A null index marks a gap in that sequence and prints as dashes; each cell is
              // padded to CELL_WIDTH but longer words are not cut.
              sb.append(tupleIndex[objSeqIndex] == null ? "-----" : wordSeqArray_.get(objSeqIndex).get(tupleIndex[objSeqIndex]).toString());
              for (int align_i = sb.length() - cellLen0; align_i < CELL_WIDTH; align_i++)
                sb.append(' ');
            }
          }
          sb.append('\n');
        }  ;
        sb.append("Alignment cost = ").append(cost_).append('\n');
      }
      return sb.toString();
    }

  }  ;

  public static <W, Cost extends MultiSequenceAlignmentCost<Cost>, CostFunc extends MultiSequenceAlignment.PairwiseCostFunction<W, Cost>> AlignmentResult<W, Cost> align(List<List<W>> wordSeqArray, CostFunc costfunc) {
    MultiSequenceAlignment<W, Cost> aligner = new MultiSequenceAlignment<>(wordSeqArray.size(), costfunc);
    // The step costs are read from the aligner after align has run, so they belong to this
    // alignment.
    return new AlignmentResult<W, Cost>(wordSeqArray, aligner.align(wordSeqArray), aligner.getLastAlignmentCost(), aligner.stepCosts_);
  }

  public static <Cost extends MultiSequenceAlignmentCost<Cost>, CostFunc extends MultiSequenceAlignment.PairwiseCostFunction<String, Cost>> AlignmentResult<String, Cost> align(String obs0, String obs1, CostFunc costfunc) {
    List<List<String>> objSeqArray = new ArrayList<>(2);
    objSeqArray.add(splitString(obs0));
    objSeqArray.add(splitString(obs1));
    return align(objSeqArray, costfunc);
  }

  public static <Cost extends MultiSequenceAlignmentCost<Cost>, CostFunc extends MultiSequenceAlignment.PairwiseCostFunction<String, Cost>> AlignmentResult<String, Cost> align(String obs0, String obs1, String obs2, CostFunc costfunc) {
    List<List<String>> objSeqArray = new ArrayList<>(3);
    objSeqArray.add(splitString(obs0));
    objSeqArray.add(splitString(obs1));
    objSeqArray.add(splitString(obs2));
    return align(objSeqArray, costfunc);
  }

  /**
   * similar helper method to align 3 obs sequences using two different cost functions
   */
  public static <Cost extends MultiSequenceAlignmentCost<Cost>, CostFunc extends MultiSequenceAlignment.PairwiseCostFunction<String, Cost>> AlignmentResult<String, Cost> align(
          String obs0, String obs1, String obs2,
          CostFunc costfunc1, CostFunc costfunc2
  ) {
    // This aligner is given two cost functions and, unlike the other overloads, no step costs are
    // passed to the result.
    MultiSequenceAlignment<String, Cost> aligner = new MultiSequenceAlignment<>(3, costfunc1, costfunc2);
    List<List<String>> objSeqArray = new ArrayList<>(3);
    objSeqArray.add(splitString(obs0));
    objSeqArray.add(splitString(obs1));
    objSeqArray.add(splitString(obs2));
    return new AlignmentResult<String, Cost>(objSeqArray, aligner.align(objSeqArray), aligner.getLastAlignmentCost());
  }

  public static List<String> splitString(String x) {
    // Splits on runs of whitespace; leading whitespace yields an empty first word, and an empty
    // string yields a one-element list holding "".
    return Arrays.asList(x.split("\\s+"));
  }

  public static class Prob {

    public Prob(float prob) {
      prob_ = prob;
    }

    public String toString() {
      // width_ and precision_ are static, so a change applies to every Prob.
      return String.format("%" + width_ + "." + precision_ + "f", prob_);
    }

    public float prob_;
    public static int width_ = 3;
    public static int precision_ = 2;

  }

  /**
   * word token for alignment cost comparison; could contain additional <b>type</b> information, basic operations for word token are comparison and creation of string
   * representation data_ could be a vector of additional linguistic information of the token from recognizer output
   *
   * @param <Data> type of additional data
   * @param <Type> type of the underlying word token (for instance, sense IDs)
   */
  public static class WordToken<Data, Type> {

    public WordToken(String str, Data data) {
      str_ = str;
      data_ = data;
    }

    public WordToken(String str, Data data, boolean optional) {
      str_ = str;
      data_ = data;
      optional_ = optional;
    }

    public WordToken(String str, Data data, boolean optional, Type type) {
      str_ = str;
      data_ = data;
      optional_ = optional;
      type_ = type;
    }

    public Data getData() {
      return data_;
    }

    public String getString() {
      return str_;
    }

    @Override
    public String toString() {
      String tstr = type_ != null ? ("(" + type_.toString() + ") ") : "";
      String dstr = data_ != null ? (" " + data_.toString()) : "";
      return optional_ ? "[" + str_ + " " + tstr + dstr + "]" : str_ + " " + tstr + dstr;
    }

    @Override
    public boolean equals(Object obj) {
      // A null counterpart is treated as equal when this token is optional, so an optional token
      // can match a gap.
      if (obj == null)
        return optional_;
      else if (obj instanceof WordToken<?, ?>) {
        @SuppressWarnings("unchecked")
        WordToken<Data, Type> that = (WordToken<Data, Type>) obj;
        // isDiff handles a null on either side, so two tokens with null types compare by string
        // alone.
        if (MultiSequenceAlignmentTools.isDiff(type_, that.type_))
          return false;
        else
          return str_.equals(that.str_);
      } else
        return false;
    }

    public Type type_;
    public String str_;
    public Data data_;
    public boolean optional_;

    {
      optional_ = false;
      type_ = null;
    }
  }

  /**
   * alignment of word tokens by the char match cost of their strings; word tokens of different types get the maximal cost
   *
   */
  public static class PairwiseWordTokenAlignCharMatchCost<Data, Type> implements MultiSequenceAlignment.PairwiseCostFunction<WordToken<Data, Type>, FloatCost> {

    public PairwiseWordTokenAlignCharMatchCost(float scale) {
      pairwiseCost_ = new PairwiseStringAlignCharMatchCost(scale);
    }

    public PairwiseWordTokenAlignCharMatchCost() {
      pairwiseCost_ = new PairwiseStringAlignCharMatchCost();
    }

    @Override
    public FloatCost getCost(WordToken<Data, Type> obj0, WordToken<Data, Type> obj1) {
      // Type checks apply only when both tokens exist; a gap on either side falls through to the
      // string cost with a null string, giving the insertion or deletion cost.
      if ((obj0 != null) && (obj1 != null)) {
        // Tokens of different types, or with exactly one type null, get Float.MAX_VALUE so the
        // aligner never pairs them; equal types, or both null, go on to the string comparison.
        if (obj0.type_ != null) {
          if (obj0.type_.equals(obj1.type_))
            ;
          // keeps on to compare strings
          else
            return pairwiseCost_.getMaxCost();
        } else if (obj1.type_ == null)
          ;
          // keeps on to compare strings
        else if (obj1.type_.equals(obj0.type_))
          ;
          // keeps on to compare strings
        else
          return pairwiseCost_.getMaxCost();
      }
      String obj0Str = obj0 != null ? obj0.str_ : null;
      String obj1Str = obj1 != null ? obj1.str_ : null;
      return pairwiseCost_.getCost(obj0Str, obj1Str);
    }

    public FloatCost getZeroCost() {
      return new FloatCost(0f);
    }

    PairwiseStringAlignCharMatchCost pairwiseCost_;

  }  ;

  /**
   * Alignment by char==match given by default cost values delCost_ = insCost_ = 1, corCost_ = 0, subCost_ = 1, scale_ is the scale factor for the given cost values
   */
  public static class PairwiseStringAlignCharMatchCost implements MultiSequenceAlignment.PairwiseCostFunction<String, FloatCost> {

    public PairwiseStringAlignCharMatchCost() {
      init();
    }

    public PairwiseStringAlignCharMatchCost(float scale) {
      scale_ = scale;
      init();
    }

    private void init() {
      // Two sequences are registered once here, matching the two-sequence aligner_ built in the
      // field initializer.
      objSeqArray_.add(word1List_);
      objSeqArray_.add(word2List_);
    }

    @Override
    public FloatCost getCost(String str0, String str1) {
      if (str0 == null)
        return new FloatCost(scale_ * insCost_);
      else if (str1 == null)
        return new FloatCost(scale_ * delCost_);
      else if (str0.equals(str1))
        return new FloatCost(scale_ * corCost_);
      else {
        float subCost = subCost_;
        // Strings whose lengths differ by more than a third of the shorter length (rounded up)
        // skip the char alignment and add errorScale_ times the longer length; e.g. lengths 3 and
        // 6 give minLen 1, difference 3, so the cost is scale_ * (1 + 0.006).
        int minLen = (int) Math.ceil((double) Math.min(str0.length(), str1.length()) * 0.33);
        if (Math.abs(str0.length() - str1.length()) > minLen)
          subCost += errorScale_ * Math.max(str0.length(), str1.length());
        else {
          // word1List_ and word2List_ are reused for every call and are the very lists held in
          // objSeqArray_, so this object must not be used by two threads at once.
          word1List_.clear();
          for (int i = 0; i < str0.length(); i++)
            word1List_.add(str0.charAt(i));
          word2List_.clear();
          for (int i = 0; i < str1.length(); i++)
            word2List_.add(str1.charAt(i));
          // The char alignment cost is scaled by errorScale_ (1e-3), so any two unequal strings
          // cost just over subCost_ and stay ordered among themselves by how many chars differ.
          subCost += errorScale_ * aligner_.getAlignCost(objSeqArray_).cost_;
        }
        return new FloatCost(scale_ * subCost);
      }
    }

    public FloatCost getMaxCost() {
      return new FloatCost(Float.MAX_VALUE);
    }

    public FloatCost getZeroCost() {
      return new FloatCost(0f);
    }

    public float scale_ = 1.0f;
    public float errorScale_ = 1.0e-3f;
    public float corCost_ = 0f;
    public float insCost_ = 1.0f;
    public float delCost_ = 1.0f;
    public float subCost_ = 1.0f;
    protected List<List<Character>> objSeqArray_ = new ArrayList<>(2);
    protected List<Character> word1List_ = new ArrayList<>(100);
    protected List<Character> word2List_ = new ArrayList<>(100);
    protected MultiSequenceAlignment<Character, FloatCost> aligner_ = new MultiSequenceAlignment<>(2, new PairwiseAlignCost());

  }

  /**
   * Same as PairwiseStringAlignCharMatchCost, but scales the substitution factor (the sum of insertion, deletion and substitution costs) by the char alignment cost
   * relative to the length of the longer string
   *
   *
   */
  public static class PairwiseStringAlignCharMatchNormCost extends PairwiseStringAlignCharMatchCost {

    public PairwiseStringAlignCharMatchNormCost() {
      init();
    }

    public PairwiseStringAlignCharMatchNormCost(float scale) {
      scale_ = scale;
      init();
    }

    public void setCosts(float corCost, float inCost, float delCost, float subCost) {
      insCost_ = inCost;
      delCost_ = delCost;
      corCost_ = corCost;
      subCost_ = subCost;
      init();
    }

    private void init() {
      // The superclass constructor has already added both lists; the guard keeps objSeqArray_ at
      // exactly two entries when init runs again from this constructor or from setCosts.
      if (objSeqArray_.size() == 0) {
        objSeqArray_.add(word1List_);
        objSeqArray_.add(word2List_);
      }
      // The cost of a substitution with no usable char alignment is the sum of insertion, deletion
      // and substitution costs; setCosts must call init so this stays in step with the new values.
      subFactor_ = insCost_ + delCost_ + subCost_;
    }

    @Override
    public FloatCost getCost(String str0, String str1) {
      if (str0 == null)
        return new FloatCost(scale_ * insCost_);
      else if (str1 == null)
        return new FloatCost(scale_ * delCost_);
      else if (str0.equals(str1))
        return new FloatCost(scale_ * corCost_);
      else {
        float subf = subFactor_;
        int mxlen = Math.max(str0.length(), str1.length());
        // Char alignment is used only when the length gap is at most (1 - minMatchPart_) of the
        // longer length, rounded up; e.g. lengths 6 and 9 give a gap of 3 against ceil(0.667 * 9)
        // = 7.
        if (Math.abs(str0.length() - str1.length()) <= Math.ceil((1 - minMatchPart_) * (float) mxlen)) {
          word1List_.clear();
          for (int i = 0; i < str0.length(); i++)
            word1List_.add(str0.charAt(i));
          word2List_.clear();
          for (int i = 0; i < str1.length(); i++)
            word2List_.add(str1.charAt(i));
          // The factor reaches subFactor_ once the char cost hits (1 - minMatchPart_) of the
          // longer length; e.g. a char cost of 2 for a longer length of 9 gives 2 / 6.003, about
          // 0.33 of subFactor_.
          subf *= Math.min(1.0f, aligner_.getAlignCost(objSeqArray_).cost_ / ((1.0f - minMatchPart_) * mxlen)); // scale calculated cost relative to longer of the two strings;
        }
        return new FloatCost(scale_ * subf);
      }
    }

    /**
     * minimal part of the longer string that has to match for the char alignment to be used
     */
    public float minMatchPart_ = 0.333f;
    public float subFactor_;
  }

  /**
   * add up cost vector;
   * the match/sub cost of a word pair is added to the cost component dim_
   */
  public static class PairwiseStringAlignCostVector implements MultiSequenceAlignment.PairwiseCostFunction<String, FloatVectorCost> {

    public PairwiseStringAlignCostVector() {
      myDim_ = 1;
      dim_ = 0;
    }

    public PairwiseStringAlignCostVector(int myDim, int dim) {
      myDim_ = myDim;
      dim_ = dim;
    }

    void setCosts(float inCost, float delCost, float subCost) {
      insCost_ = inCost;
      delCost_ = delCost;
      subCost_ = subCost;
    }

    public FloatVectorCost getCost(String str0, String str1) {
      FloatVectorCost result = new FloatVectorCost(myDim_);
      // The insertion, deletion, match or substitution cost goes to component dim_ of a vector
      // of myDim_ components.
      if (str0 == null)
        result.costs_[dim_] += insCost_;
      else if (str1 == null)
        result.costs_[dim_] += delCost_;
      else
        result.costs_[dim_] += str0.compareTo(str1) == 0 ? corCost_ : subCost_;
      return result;
    }

    public FloatVectorCost getZeroCost() {
      return new FloatVectorCost(myDim_);
    }

    public int myDim_ = 0;
    public int dim_ = 0;
    public float corCost_ = 0;
    public float insCost_ = 1;
    public float delCost_ = 1;
    public float subCost_ = 1.001f;

  }

  /**
   * general align cost function for two sequences
   * comparing objects by equality
   * similar to the match cost function, the default values are corCost_ = 0, insCost_ = delCost_ = subCost_ = 1.0f; 
   *
   * @param <W> type of the compared objects
   */
  public static class PairwiseAlignCost<W> implements MultiSequenceAlignment.PairwiseCostFunction<W, FloatCost> {

    public PairwiseAlignCost() {
    }

    public PairwiseAlignCost(float scale) {
      scale_ = scale;
    }

    public FloatCost getCost(W obj0, W obj1) {
      if (obj0 == null)
        return new FloatCost(scale_ * insCost_);
      else if (obj1 == null)
        return new FloatCost(scale_ * delCost_);
      else
        return new FloatCost(scale_ * (obj0.equals(obj1) ? corCost_ : subCost_));
    }

    public FloatCost getZeroCost() {
      return new FloatCost(0f);
    }

    void setCosts(float corCost, float inCost, float delCost, float subCost) {
      corCost_ = corCost;
      insCost_ = inCost;
      delCost_ = delCost;
      subCost_ = subCost;
    }

    public float scale_ = 1.0f;
    public float corCost_ = 0f;
    public float insCost_ = 1.0f;
    public float delCost_ = 1.0f;
    public float subCost_ = 1.0f;
  }

  /**
   * primitive, floating point alignment cost
   *
   *
   */
  public static class FloatCost implements MultiSequenceAlignmentCost<FloatCost> {

    public FloatCost() {
      cost_ = 0f;
    }

    public FloatCost(float cost) {
      cost_ = cost;
    }

    public void accu(FloatCost x) {
      cost_ += x.cost_;
    }

    public FloatCost add(FloatCost x) {
      return new FloatCost(cost_ + x.cost_);
    }

    public int compareTo(FloatCost x) {
      return Float.compare(cost_, x.cost_);
    }

    public void set(FloatCost x) {
      cost_ = x.cost_;
    }

    public String toString() {
      return Float.toString(cost_);
    }

    public float cost_;
  }  ;

  /**
   * costs given by float array
   *
   *
   */
  public static class FloatVectorCost implements MultiSequenceAlignmentCost<FloatVectorCost> {

    protected FloatVectorCost(int dim) {
      costs_ = new float[dim];
    }

    public FloatVectorCost(int dim, float value) {
      costs_ = new float[dim];
      for (int i = 0; i < dim; i++)
        costs_[i] = value;
    }

    public void accu(FloatVectorCost x) {
      for (int i = 0; i < costs_.length; i++)
        costs_[i] += x.costs_[i];
    }

    public FloatVectorCost add(FloatVectorCost x) {
      FloatVectorCost result = new FloatVectorCost(costs_.length);
      for (int i = 0; i < costs_.length; i++)
        result.costs_[i] = costs_[i] + x.costs_[i];
      return result;
    }

    /**
     * Lexicographic comparison: the first differing component decides, so earlier components take
     * priority over all later ones.
     */
    public int compareTo(FloatVectorCost x) {
      for (int i = 0; i < costs_.length; i++) {
        if (costs_[i] < x.costs_[i])
          return -1;
        if (costs_[i] > x.costs_[i])
          return 1;
      }
      return 0;
    }

    public void set(FloatVectorCost x) {
      for (int i = 0; i < costs_.length; i++)
        costs_[i] = x.costs_[i];
    }

    public String toString() {
      StringBuffer buf = new StringBuffer("[");
      for (int i = 0; i < costs_.length; i++) {
        buf.append(costs_[i]);
        if (i + 1 < costs_.length)
          buf.append(", ");
      }
      buf.append(']');
      return buf.toString();
    }

    public float[] costs_;
  }

  /**
   * append all words of a word sequence to a buffer, separated by sep
   */
  private static void joinStrings(StringBuffer buf, String lst[], String sep) {
    boolean isfirst = true;
    for (String s : lst) {
      if (isfirst)
        isfirst = false;
      else
        buf.append(sep);
      buf.append(s);
    }
  }

  /**
   * general, very compact function to print the symbol alignment information for somehow aligned word sequences from a list of "aligns".
   * <p>For a list of hypothesis sequences (objects) against one reference sequence the alignment symbols are only stored for each of the hypotheses against
   * the reference object. By grouping some alignment symbols, the alignment information of two objects against one object (e.g. one hypotheses and the
   * reference) can be easily derived from the positions of the symbols and printed in two columns.
   * <p>The <b>titles</b> give a label to each output line; a <b>null</b> title produces an empty line.
   * <p>To avoid word shift between the desired columns because of grouping, the <b>positions</b> give the <i>relative</i> column position for printing
   * of each word depending on the position before yet calculated elements (<i>through positions of the same sequence</i>) and optional given
   * grouping information in <b>links</b>. If <b>positions</b> are <b>null</b>, no grouping or synchronization is attempted, i.e. the hypotheses words
   * are printed relative to each word of the corresponding reference word.
   * <p>In order to align the columns for a pairwise comparison, additional gap symbols are inserted as necessary. 
   * <p>With the help of <b>colorizer</b>, the printout can be highlighted in different colors for better visual analysis of the alignment result.
   * <p>The argument <i>maxLineLen</i> specifies the maximum of columns (characters) for each output line; when the alignment gets longer
   * than <i>maxLineLen</i>, a new alignment line begins.
   */
  public static String prettyPrint(List<AlignmentToken[]> aligns, List<List<Integer>> positions, List<List<Integer>> links, List<String> titles, int maxLineLen, Colorizer colorizer) {
    // Each object takes two output rows, master (reference side) and slave (hypothesis side), so
    // rows 2*i and 2*i+1 belong to object i.
    final int OBJECTS = aligns.size();
    final int COLUMNS = OBJECTS * 2;
    Colorizer.Color colors[] = new Colorizer.Color[COLUMNS];
    final char masterFillChar = ' ';
    final char slaveFillChar = ' ';
    StringBuffer result = new StringBuffer();
    StringBuffer lineBuf[] = new StringBuffer[COLUMNS];
    for (int bufI = 0; bufI < COLUMNS; bufI++)                                 //INITIALIZE PRINT STRINGS
      lineBuf[bufI] = new StringBuffer(maxLineLen);
    String cellBuf[] = new String[COLUMNS];
    List<List<Integer[]>> groups;
    // Without positions each group holds word index wordI for every object that has that many
    // tokens, and an empty array for the others.
    if (positions != null) {
      groups = groupTokens(positions, links);
    } else {
      groups = new ArrayList<List<Integer[]>>();
      int maxWords = 0;
      for (AlignmentToken[] a : aligns)
        maxWords = Math.max(maxWords, a.length);
      for (int wordI = 0; wordI < maxWords; wordI++) {
        List<Integer[]> g = new ArrayList<Integer[]>();
        Integer h[] = {new Integer(wordI)};
        for (int i = 0; i < OBJECTS; i++)
          g.add(wordI < aligns.get(i).length ? h : new Integer[0]);
        groups.add(g);
      }
    }
    int lineLen = 0;                                                            //all group stuff should be done in this part
    for (List<Integer[]> g : groups) {
      int groupWidth = 0;                                                         //in num of Integer[]
      // The group's width is the largest number of tokens any object contributes; objects with
      // fewer tokens print empty cells in the remaining slots.
      for (int i = 0; i < OBJECTS; i++) {
        int l = g.get(i).length;
        if (l > groupWidth)
          groupWidth = l;
      }
      for (int offset = 0; offset < groupWidth; offset++) {
        for (int i = 0; i < COLUMNS; i++) {
          colors[i] = null;
        }
        int itemLen = 0;
        for (int i = 0; i < OBJECTS; i++) {                                        //for every hyp sequence
          if (offset < g.get(i).length) {                                        //if group bigger is as other groups 
            Integer pos = g.get(i)[offset];
            AlignmentToken token = aligns.get(i)[pos];
            StringBuffer master = new StringBuffer();                              //new contetstring
            StringBuffer slave = new StringBuffer();
            addTokenToBuffer(token, master, slave, colors, i);
            if (itemLen < master.length()) {                                        //if an element (ref/hyp) of the strings is larger than the previous ones
              itemLen = master.length();                                          //use in column width
            }
            if (itemLen < slave.length()) {                                    //same for hyp
              itemLen = slave.length();
            }
            cellBuf[2 * i] = master.toString();
            cellBuf[2 * i + 1] = slave.toString();
          } else {                                                        //if group not that big
            cellBuf[2 * i] = "";
            cellBuf[2 * i + 1] = "";
          }
        }
        // The line is flushed before adding a cell that would pass maxLineLen, so a single cell
        // wider than maxLineLen still goes on its own line.
        if (lineLen + itemLen > maxLineLen) {                                //if the over all length exceed?
          addLineBufs(result, lineBuf, titles, maxLineLen, colorizer);                //print
          lineLen = 0;
        }
        for (int i = 0; i < OBJECTS; i++) {                              //for all objects FILL UP
          StringBuffer master = new StringBuffer(cellBuf[2 * i]);
          StringBuffer slave = new StringBuffer(cellBuf[2 * i + 1]);
          // All cells in one slot are padded to the widest one so every row of a line keeps its
          // columns aligned.
          fillBuffer(master, masterFillChar, itemLen - master.length());
          fillBuffer(slave, slaveFillChar, itemLen - slave.length());
          if (colorizer != null) {
            lineBuf[2 * i].append(colorizer.colorize(master.toString(), colors[2 * i]));
            lineBuf[2 * i + 1].append(colorizer.colorize(slave.toString(), colors[2 * i + 1]));
          } else {
            lineBuf[2 * i].append(master);
            lineBuf[2 * i + 1].append(slave);
          }
        }
        for (int i = 0; i < COLUMNS; i++) {
        }
        lineLen += itemLen;                                //increases string
      }//grouplength
    }//group
    addLineBufs(result, lineBuf, titles, maxLineLen, colorizer);
    return result.toString();
  }

  /**
   * Builds groups of token indices, one array per object, that must print side by side: starting
   * from the first ungrouped element, links are followed to shared reference words and back until
   * the set stops growing.
   */
  private static List<List<Integer[]>> groupTokens(List<List<Integer>> positions, List<List<Integer>> links) {
    final int OBJECTS = positions.size();
    final int MAXNUMWORDS = positions.get(0).size();
    List<List<Integer[]>> groups = new ArrayList<List<Integer[]>>();
    List<Integer[]> revPos = new ArrayList<Integer[]>();                       //builds reverse of unsorted positions list
    List<List<List<Integer>>> revLinks = new ArrayList<List<List<Integer>>>();
    for (int i = 0; i < OBJECTS; i++) {
      // revPos maps a recorded position back to the index it came from, so every non-null position
      // must be below MAXNUMWORDS.
      Integer revPos_i[] = new Integer[MAXNUMWORDS];
      revPos.add(revPos_i);
      for (int ii = 0; ii < MAXNUMWORDS; ii++) {
        Integer recPos = positions.get(i).get(ii);
        if (recPos != null)
          revPos_i[recPos] = ii;
      }
    }
    for (int i = 0; i < OBJECTS; i++) {                                  //reverse execution of all links which referr every element to the reference
      List<Integer> l = links.get(i);
      List<List<Integer>> g = new ArrayList<List<Integer>>();
      revLinks.add(g);
      Integer maxl;
      maxl = 0;
      for (int ii = 0; ii < l.size(); ii++) {
        if (maxl < l.get(ii).intValue())
          maxl = l.get(ii);
      }
      // revLinks lists, for each link target, all elements pointing to it, so a reference word
      // reaches every hypothesis word linked to it.
      for (int ii = 0; ii <= maxl.intValue(); ii++)
        g.add(new ArrayList<Integer>());
      for (int ii = 0; ii < l.size(); ii++)
        g.get(l.get(ii)).add(ii);                                      //referr every element of a hyp to a common ref
    }
    List<Integer> elements = new ArrayList<Integer>();
    for (int i = 0; i < MAXNUMWORDS; i++)
      elements.add(new Integer(i));
    while (!elements.isEmpty()) {
      Set<Integer> lastSeed, seed;
      seed = new HashSet<Integer>();
      seed.add(elements.get(0));                                  //get first element
      List<Set<Integer>> lastrl = new ArrayList<Set<Integer>>();
      lastSeed = null;
      // The loop ends once an iteration adds no new element; a range between the smallest and
      // largest reached index is filled in, so gaps inside a group are pulled in too.
      while (!seed.equals(lastSeed)) {  // grows the seed until none of the words are added anymore
        if (lastSeed != null)
          seed = lastSeed;
        List<Set<Integer>> sl = new ArrayList<Set<Integer>>();
        for (int i = 0; i < OBJECTS; i++) {                        //first loop : add reference
          Set<Integer> rl = new HashSet<Integer>();
          sl.add(rl);
          for (Integer e : seed) {
            Integer s;
            s = positions.get(i).get(e);
            if (s != null)
              rl.add(s);                                      //add unsorted reference
          }
        }
        lastrl = new ArrayList<Set<Integer>>();
        for (int i = 0; i < OBJECTS; i++) {                        //add link elements
          Set<Integer> rl = new HashSet<Integer>();
          lastrl.add(rl);
          for (Integer e : sl.get(i))
            rl.add(links.get(i).get(e));
        }
        List<Set<Integer>> rll = new ArrayList<Set<Integer>>();
        for (int i = 0; i < OBJECTS; i++) {                        //add link elements of link elements
          Set<Integer> rl = new HashSet<Integer>();
          rll.add(rl);
          for (Integer e : lastrl.get(i))
            rl.addAll(revLinks.get(i).get(e));
        }
        lastSeed = new HashSet<Integer>();
        for (int i = 0; i < OBJECTS; i++) {                        //sort rest
          List<Integer> l = new ArrayList<Integer>();
          for (Integer e : rll.get(i))
            l.add(revPos.get(i)[e]);
          Collections.sort(l);
          if (l.size() > 0)
            for (Integer e = l.get(0); e <= l.get(l.size() - 1); e += 1)
              lastSeed.add(e);
        }//sort
      }
      List<Integer[]> group = new ArrayList<Integer[]>();
      groups.add(group);
      for (int i = 0; i < OBJECTS; i++) {
        List<Integer> l = new ArrayList<Integer>(lastrl.get(i));
        Collections.sort(l);
        group.add(l.toArray(new Integer[l.size()]));
      }
      // Only the seed of the final pass is removed here; elements already taken by earlier groups
      // are removed as well, so each element is in one group only.
      for (Integer e : seed)
        elements.remove(e);
    }
    return groups;
  } //MultiSequenceAlignmentTools.groupTokens

  private static void fillBuffer(StringBuffer buf, char fillChar, int len) {
    for (int i = 0; i < len; i++)
      buf.append(fillChar);
  }

  private static void fillBufferBothSides(StringBuffer buf, char fillChar, int len) {
    // An odd padding puts the extra fill char on the left; e.g. len 5 gives 3 on the left and 2 on
    // the right.
    int rlen = len / 2;
    int llen = len - rlen;
    for (int i = 0; i < llen; i++)
      buf.insert(0, fillChar);
    for (int i = 0; i < rlen; i++)
      buf.append(fillChar);
  }

  private static <X> boolean isDiff(X x0, X x1) {
    // Two nulls are equal; otherwise equals decides, called on the non-null value.
    return x0 == null ? (x1 == null ? false : !x1.equals(x0)) // if x1 != null ==> !false = true 
            : !x0.equals(x1);
  }

  private static void addLineBufs(StringBuffer result, StringBuffer lineBuf[], List<String> headers, int maxLineLen, Colorizer colorizer) {
    int i, ii;
    // An empty first row means nothing new was added since the last flush, so no titles are
    // printed.
    if (lineBuf[0].length() == 0)  // if nothing to print then exit immediately
      return;
    else
      for (ii = i = 0; i < headers.size(); i++)
        if (headers.get(i) == null)
          result.append("\n");
        else {
          result.append(colorizer != null ? colorizer.colorize(headers.get(i), Colorizer.Color.Blue) : headers.get(i)).append("  ").append(lineBuf[ii]).append("\n");
          // The row is reset after printing so the next line starts empty.
          lineBuf[ii] = new StringBuffer(maxLineLen);
          ii += 1;
        }
    result.append('\n');
  }

  private static void addTokenToBuffer(AlignmentToken token, StringBuffer master, StringBuffer slave, Colorizer.Color[] colors, int colorIdx) {
    String r[] = token.getRef();
    String h[] = token.getHypo();
    joinStrings(master, r, "  ");
    joinStrings(slave, h, "  ");
    switch (token.getTokenType()) {
      case DEL:
        // A deletion has no hypothesis words, so the slave row gets one star per master char,
        // reference padding included.
        fillBuffer(slave, '*', master.length());
        colors[2 * colorIdx + 1] = Colorizer.Color.Magenta;
        break;
      case INS:
        colors[2 * colorIdx + 1] = Colorizer.Color.Red;
        break;
      case MERGE:
        // For a merge the shorter hypothesis text is centred under the reference with underscores;
        // for a split the reference is centred over the hypothesis.
        if (master.length() >= slave.length())
          fillBufferBothSides(slave, '_', master.length() - slave.length());
        colors[2 * colorIdx + 1] = Colorizer.Color.Magenta;
        break;
      case SPLIT:
        if (master.length() < slave.length()) {
          fillBufferBothSides(master, '_', slave.length() - master.length());
        }
        colors[2 * colorIdx] = Colorizer.Color.Red;
        break;
      case SUB:
        colors[2 * colorIdx + 1] = Colorizer.Color.Magenta;
        break;
    }
    // Two trailing spaces separate this cell from the next in both rows.
    master.append("  ");
    slave.append("  ");
  }

  private static <W> void getColors(ArrayList<W> refs, List<Integer> links, Colorizer.Color[] colors) {
    boolean multiFlag = false;
    for (int i = 0; !multiFlag && i < refs.size(); i++)
      multiFlag |= isDiff(refs.get(0), refs.get(i));                             //compare all references with first
    for (int hypi = 0; hypi < refs.size(); hypi++) {
      if (colors[hypi] == null)
        colors[hypi] = (refs.get(hypi) != null ? Colorizer.Color.Red : Colorizer.Color.Magenta);                               //if there is no coloring, set color to red or magenta
      Integer link = links.get(hypi);
      // An entry linked to itself, or whose reference equals the linked reference, including both
      // null, loses its color.
      if (link != null && link == hypi)
        colors[hypi] = null;
      else if (link == null) {
        if (!multiFlag)
          colors[hypi] = null;                                  //if no colors null everything
      } else if ((refs.get(link) == null) && (refs.get(hypi) == null) ||
              (refs.get(link) != null) && refs.get(link).equals(refs.get(hypi)))    // if a reference word is null, but also the linked hypotheses-word is null
        colors[hypi] = null;
    }
  }

}
