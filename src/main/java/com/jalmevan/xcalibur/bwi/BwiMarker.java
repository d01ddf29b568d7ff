/*
 * Provides a Swing dialog that shows tokenized documents as styled text and lets a user mark spans
 * in them, one set of spans per tag kind. The spans are held as character-offset Marker objects,
 * read from the documents' token-index labels and written back to them. loadLabelSpec parses an
 * XML tag specification into one TagBox radio button per tag element. Only after that may
 * setTextDocument wrap each IDocument in a Doc tab, because every Doc sizes its marks_ table from
 * the tag panel's component count. Context-menu actions call mark, removeMark, drop and undrop on
 * the selected Doc, using the from_ and to_ values that caretUpdate keeps, and updateView repaints
 * the highlights. Exit or closing the window calls save on every Doc, which rewrites all labels
 * from the markers.
 */
package com.jalmevan.xcalibur.bwi;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Acts as the caret and mouse listener for every Doc it creates; textTab_ tabs and docs_ entries
 * are appended together, so a tab index also selects the matching Doc.
 */
public class BwiMarker extends JDialog implements CaretListener,
    MouseListener {

  /**
   * My documents
   */
    class Doc extends JTextPane {

      /**
       * Token-level source whose labels load turns into markers and save replaces.
       */
      private IDocument d_;
      private String name_;
      /**
       * Index is tag table index, values are ArrayList of type Marker.
       */
      private ArrayList[] marks_   = new ArrayList[tagPanel_.getComponentCount()];
      /**
       * Selection bounds kept by caretUpdate with from_ never greater than to_; both stay -1 until
       * the first caret event, which mark and removeMark treat as nothing to act on.
       */
      private int         from_    = -1;
      private int         to_      = -1;
      private boolean     dirty_   = false;
      /**
       * When set, updateView greys the text and getDocuments returns null for this tab's document.
       */
      private boolean     dropped_ = false;

      Doc(MyDocument doc) {
        super(doc);
      }

      private void drop() {
        dropped_ = true;
        updateView();
      }

      /**
       * Rebuilds the marker tables from d's labels: for each tag box in panel order, label token
       * indices are paired into sections and converted to character offsets using
       * getTokenStartChar and token lengths.
       */
      private void load(IDocument d, String name) {
        ((MyDocument) getDocument()).editable_ = true;

        name_ = name;
        d_ = d;

        // setText inserts through MyDocument, which accepts the text only because editable_ was
        // set just above.
        setText(d_.toString(false));

        setCaretPosition(0);

        int startChar[] = d_.getTokenStartChar();
        String tokens[] = d_.getTokens();

        // activeBox_ is reused as the working box here, so after load the active box is the last
        // one in the panel.
        for (int ii = 0; ii < tagPanel_.getComponentCount(); ii++) {

          activeBox_ = (TagBox) tagPanel_.getComponent(ii);

          int startTags[] = new int[0];

          // One array of end-label positions per end label name, each with its own cursor in
          // endTagIndex that only moves forward, so labels consumed by one section are not seen by
          // later ones.
          int endTags[][] = new int[activeBox_.endTags_.length][];

          int endTagIndex[] = new int[endTags.length];

          Arrays.fill( endTagIndex, 0 );

          int cueTags[] = new int[0];

          for( int endTagsii = 0 ; endTagsii < activeBox_.endTags_.length ; endTagsii++ ){
            if( d_.hasLabel( activeBox_.endTags_[endTagsii] ) ){
              endTags[ endTagsii ] = d_.getLabels( activeBox_.endTags_[endTagsii] );
            }else{
              endTags[ endTagsii ] = new int[0];
            }
          }

          // For cueMark boxes both start and cue labels are read; for other boxes the start labels
          // go into cueTags while startTags stays empty, so each of their sections takes the cue
          // branch below and gets cueIndx -1.
          if (activeBox_.type_.equals("cueMark")) {
            if ( d_.hasLabel(activeBox_.startTag_) )
                startTags = d_.getLabels(activeBox_.startTag_);
            if ( d_.hasLabel(activeBox_.cueTag_) )
                cueTags = d_.getLabels(activeBox_.cueTag_);

          } else {
            if ( d_.hasLabel(activeBox_.startTag_) )
              cueTags = d_.getLabels(activeBox_.startTag_);
          }

          // walk start and cue labels in token order; a cue label starts a
          // section whose cue position is the next start label after it
          int startTags_ii = 0;
          int cueTags_ii = 0;
          // Each pass consumes at least one start or cue label, so the loop ends once both arrays
          // are used up.
          while (startTags_ii != startTags.length
              || cueTags_ii != cueTags.length) {
            int startTag_indx = startTags_ii != startTags.length ?
                startTags[startTags_ii] : -1;
            int nextCue = cueTags_ii != cueTags.length
                ? cueTags[cueTags_ii] : -1;

            boolean wasCueTag;
            int sectionStart;
            // A start label is taken when it comes before the next cue label or no cue labels
            // remain; on a tie the cue label wins.
            if (startTag_indx != -1
                && (nextCue == -1 ||
                nextCue > startTag_indx)) {
              wasCueTag = false;
              sectionStart = startTag_indx;
              ++startTags_ii;
            } else {
              wasCueTag = true;
              sectionStart = nextCue;
              ++cueTags_ii;
            }

            int cueIndx;
            if (wasCueTag) {
              // Consumes start labels up to the first one at or after the cue label, and that one
              // is the cue's token index. If all remaining start labels are earlier, the last one
              // consumed is used; if none remain, cueIndx stays -1.
              int prevStart_indx = -1;
              while (startTags_ii != startTags.length
                  && prevStart_indx < sectionStart) {
                  prevStart_indx = startTags[startTags_ii];
                  startTags_ii++;
              }
              cueIndx = prevStart_indx;
            } else {
              cueIndx = -1;
            }

            // the section ends at the earliest end label not before its start
            int sectionEnd = -1;
            int endIndx = -1;
            for ( int endTagsii = 0 ; endTagsii < activeBox_.endTags_.length ; endTagsii++ ) {
              // Takes the first end label of this name at or after sectionStart, consuming any
              // earlier ones. The smallest candidate across all end label names becomes
              // sectionEnd. save writes the same index under every end label name, so for labels
              // it wrote, the names agree.
              while( endTagIndex[ endTagsii ] < endTags[ endTagsii ].length && endIndx < sectionStart ){
                endIndx = endTags[endTagsii][ endTagIndex[ endTagsii ] ];
                endTagIndex[endTagsii]++;
              }
              if ( endIndx != -1
                  && (sectionEnd == -1 || endIndx < sectionEnd) ) {
                  sectionEnd = endIndx;
              }
              endIndx = -1;
            }

            // Sections with no end label produce no marker. A cue index at or past the end, or any
            // cue on a non-cueMark box, is discarded.
            if (sectionEnd != -1) {
              if (cueIndx >= sectionEnd || !activeBox_.type_.equals("cueMark"))
                cueIndx = -1;

              // A section is recorded only when the cue label at position cueTags_ii + 1 is
              // missing or not before sectionEnd.
              int nextCueIndx = cueTags_ii + 1;
              if ( (nextCueIndx >= cueTags.length ) ||
                   ( cueTags[nextCueIndx] >= sectionEnd ) ) {
                int cuePosition;
                // save writes a cue as p2indexB(cue) + 1, so the label points one token past the
                // cue. Subtracting one and taking that token's end recovers the offset; e.g. with
                // tokens starting at 0, 4, 8 and cue label 2, cuePosition is 4 plus the length of
                // token 1.
                if (cueIndx != -1) {
                    --cueIndx;
                    cuePosition = startChar[cueIndx]
                        + tokens[cueIndx].length();
                } else {
                    cuePosition = -1;
                }

                // The end label is also one past the last covered token. With "the cat sat" at 0,
                // 4, 8, labels start 1 and end 3 give a Marker from 4 to 8 + 3 = 11, covering "cat
                // sat". Equal start and end labels mean an empty section, and no marker is made.
                if (sectionStart != sectionEnd) {
                    --sectionEnd;
                    Marker marker = new Marker(startChar[sectionStart],
                        startChar[sectionEnd]
                        + tokens[sectionEnd].length(), cuePosition);

                    if (marks_[ii] == null) {
                          marks_[ii] = new ArrayList();
                    }
                    marks_[ii].add(marker);
                }
              }
            }
          }
        }

        // Paints the loaded markers before the document is locked against inserts again.
        updateView();
        ((MyDocument) getDocument()).editable_ = false;
      }

      /**
       * Adds a marker for the active box over the caret range from_..to_. For an empty range on a
       * cueMark box, it instead sets the cue of the first of its markers that holds the caret.
       * ignore_word_boundaries is true for "mark exact" and turns off colon snapping and
       * whole-word widening.
       */
      private void mark(boolean ignore_word_boundaries) {
        if ( from_ == -1 || to_ == -1 ) {
          System.err.println(" not time found");
          return;
        }
        if (activeBox_ == null) {
          System.err.println("no active box");
          return;
        }

        //find the marker
        int marker_index = 0;
        for (int ii = 0; ii < tagPanel_.getComponentCount(); ii++) {
            //make sure it is in the panel
            if (tagPanel_.getComponent(ii) == activeBox_) {
                marker_index = ii;
                break;
            }
        }

        //make sure there is already a markertable
        if (marks_[marker_index] == null)
            marks_[marker_index] = new ArrayList();

        String text = getText();
        // With no selection on a cueMark box the caret is first snapped forward to the end of its
        // word; if it started in whitespace, it is moved back to sit right after the previous
        // word.
        if (from_ == to_ && activeBox_.type_.equals("cueMark")) {
          int endOfTextIdx = text.length() -1;

          while( from_ < endOfTextIdx && !Character.isWhitespace( text.charAt(from_) ) ){
            from_++;
            to_++;
          }

          while( from_ > 0 && Character.isWhitespace( text.charAt( from_-1) ) ){
            from_--;
            to_--;
          }

          // Outside exact mode, a colon reached over only whitespace pulls the cue just past it.
          // In "word : x", a caret at 1 moves to 4, then the colon at 5 sets from_ and to_ to 6.
          if( text.charAt( from_ -1 ) != ':' && !ignore_word_boundaries ){
            int index = from_;
            while( index < endOfTextIdx && Character.isWhitespace(text.charAt(index)) )
              index++;
            if( text.charAt( index ) == ':' ){
              from_ = index + 1;
              to_ = index + 1;
            }
          }
        }

        if (activeBox_.type_.equals("mark")
            || activeBox_.type_.equals("cueMark")) {
        if (from_ == to_) {
          if (activeBox_.type_.equals("cueMark")) {
            // Containment is inclusive at both ends, so a cue exactly at a marker's end offset
            // still attaches to it; only the first matching marker changes.
            for (int ii = 0; ii < marks_[marker_index].size(); ii++) {
              Marker sec = (Marker) marks_[marker_index].get(ii);
              if (from_ >= sec.sectionStart_
                  && from_ <= sec.sectionEnd_
                  ) {
                sec.cue_ = from_;
                dirty_ = true;
                updateView();
                // The caret is put back after updateView, because painting moves the selection.
                setSelectionStart( to_ );
                setSelectionEnd( to_ );
                return;
              }
            }
            JOptionPane.showMessageDialog(this,
                "You can only set cues in previous marked areas");
            return;
          }

          JOptionPane.showMessageDialog(this,
              "You must select an area for this tag");
          return;
        }

        // Leading and trailing whitespace is dropped from the selection before any widening.
        while (from_ < to_
            && Character.isWhitespace(getText().charAt(from_))) {
          from_++;
        }

        while (to_ > from_
            && Character.isWhitespace(getText().charAt(to_ - 1))) {
          to_--;
        }

        // Widens both ends over runs of letters and digits, so selecting "at" inside "cats" marks
        // "cats"; punctuation and spaces stop the widening.
        if (!isLoading_ && !ignore_word_boundaries) {
          while( from_ > 0 && Character.isLetterOrDigit( getText().charAt(from_ - 1) ) )
            from_--;

          while( to_ < getText().length() && Character.isLetterOrDigit( getText().charAt(to_) ) )
            to_++;
        }

        }
        else {
          // Other tag types mark a single caret point, stored as a Marker with equal start and
          // end.
          if (from_ != to_) {
            JOptionPane.showMessageDialog( this,
                "You can't select an area for this tag" );
            return;
          }
        }

        dirty_ = true;
        // An empty range is not stored for mark or cueMark boxes.
        if (from_ > to_ || (from_ == to_ && (activeBox_.type_.equals("mark")
            || activeBox_.type_.equals("cueMark")))) {
          return;
        }
        marks_[marker_index].add(new Marker(from_, to_, -1 ) );

        updateView();
        // Leaves the caret at the end of the new marker, since updateView leaves the selection on
        // the last range it painted.
        setSelectionStart( to_ );
        setSelectionEnd( to_ );

      }

      /**
       * Maps a character offset to the token whose span from its start up to the next token's
       * start holds it, by a linear scan. Offsets at or past the last token start map to the last
       * token. It is used for section starts, so an offset on a token's first character maps to
       * that token.
       */
      private int p2indexA(int p) {
        for (int ii = 0; ii < d_.getTokenN() - 1; ii++) {
          if (p >= d_.getTokenStartChar()[ii]
              && p < d_.getTokenStartChar()[ii + 1]) {
            return ii;
          }
        }
        return d_.getTokenN() - 1;
      }

      /**
       * Same scan with an inclusive upper bound, so an offset equal to the next token's start maps
       * to the earlier token. This fits exclusive end offsets: with tokens at 0, 4, 8, end offset
       * 8 maps to token 1, whereas p2indexA gives 2.
       */
      private int p2indexB(int p) {
        for (int ii = 0; ii < d_.getTokenN() - 1; ii++) {
          if (p >= d_.getTokenStartChar()[ii] && p
              <= d_.getTokenStartChar()[ii + 1]) {
            return ii;
          }
        }

        return d_.getTokenN() - 1;
      }

      /**
       * Deletes the first of the active box's markers whose inclusive range holds the caret. A
       * selection is refused with a message, and a caret inside no marker only causes a repaint.
       */
      private void removeMark() {
        if ( from_ == -1 || to_ == -1 ) {
          return;
        }

        if( from_ != to_ ){
          JOptionPane.showMessageDialog(this,
          "No selection allowd for remove, position cursor in area to remove");
          return;
        }

        if (activeBox_ == null)
          return;

        int ii;

        //find the marker
        int marker_index = 0;
        for (ii = 0; ii < tagPanel_.getComponentCount(); ii++) {
            //make sure it is in the panel
            if (tagPanel_.getComponent(ii) == activeBox_) {
                marker_index = ii;
                break;
            }
        }

        //return is there is no markertable
        if (marks_[marker_index] == null)
            return;
        // Only one marker is removed even when several overlap at the caret.
        for (ii = 0; ii < marks_[marker_index].size(); ii++) {
            Marker sec = (Marker) marks_[marker_index].get(ii);
            if (from_ >= sec.sectionStart_
                && from_ <= sec.sectionEnd_
                ) {
                dirty_ = true;
                marks_[marker_index].remove( sec );
                break;
            }
        }
        updateView();
      }

      /**
       * Writes the markers back to d_ as token-index labels. It first removes every label d_ has,
       * including names no tag box uses.
       */
      private void save() {
        String labels[] = d_.getLabelNames();
        for (int ii = 0; ii < labels.length; ii++) {
          d_.removeLabel( labels[ii] );
        }

        // Maps a label name to a list of Integer token indices. Boxes that share a label name
        // append to the same list.
        HashMap map = new HashMap();

        for (int ii = 0; ii < tagPanel_.getComponentCount(); ii++) {
          TagBox box = (TagBox) tagPanel_.getComponent(ii);
          if (!map.containsKey(box.startTag_)) {
            map.put(box.startTag_, new ArrayList());
          }
          ArrayList startTags = (ArrayList) map.get(box.startTag_);

          if (!map.containsKey(box.cueTag_)) {
            map.put(box.cueTag_, new ArrayList());
          }
          ArrayList cueTags = (ArrayList) map.get(box.cueTag_);

          ArrayList endTags[] = new ArrayList[box.endTags_.length];
          for( int endTagsii = 0 ; endTagsii < box.endTags_.length ; endTagsii++ ){
            if(!map.containsKey(box.endTags_[endTagsii])){
              map.put( box.endTags_[endTagsii] , new ArrayList() );
            }
            endTags[ endTagsii ] = (ArrayList) map.get( box.endTags_[endTagsii] );
          }

          if( marks_[ii] == null )
            continue;

          for (int xx = 0; xx < marks_[ii].size(); xx++) {
            Marker sec = ( (Marker) marks_[ii].get(xx) );

            // Start labels name the first covered token and end labels name one past the last, the
            // inverse of load; e.g. marker 4..11 over tokens at 0, 4, 8 gives start 1 and end 3.
            int endTagIdx = p2indexB( sec.sectionEnd_ ) + 1;

            int startTagIdx = p2indexA( sec.sectionStart_ );

            int cueStartTagIdx;
            if (sec.cue_ != -1)
              cueStartTagIdx = p2indexB(sec.cue_) + 1;
            else
              cueStartTagIdx = -1;

            for( int endTagsii = 0 ; endTagsii < box.endTags_.length ; endTagsii++ ){
              endTags[ endTagsii ].add(new Integer( endTagIdx ) );
            }

            // With a cue the roles swap: the start label gets the token after the cue, and the cue
            // label gets the section start. load pairs them back up.
            if(  cueStartTagIdx != -1 ) {
              startTags.add(new Integer(cueStartTagIdx));
              cueTags.add(new Integer( startTagIdx ));
            }else{
              startTags.add(new Integer(startTagIdx));
            }
          }
        } //for all tags

        Set keys = map.keySet();

        Iterator it = keys.iterator();
        while (it.hasNext()) {
          String name = (String) it.next();
          ArrayList list = (ArrayList) map.get( name );
          int idx[] = new int[list.size()];
          for (int ii = 0; ii < list.size(); ii++) {
            idx[ii] = ( (Integer) list.get(ii)).intValue();
          }
          // Markers are kept in the order they were added, so each list is sorted before being
          // stored.
          Arrays.sort(idx);
          d_.setLabels(name, idx);
        }
      }

      /**
       * Colours the current selection, replacing its attributes. A dropped document shows grey
       * text only, the active box uses fixed orange for sections and blue for cues, and other
       * boxes use their own colour, darkened for cues.
       */
      private void setAttr( boolean active, boolean cue, Color col ){
        SimpleAttributeSet sa = new SimpleAttributeSet();

        if ( dropped_ ) {
          StyleConstants.setForeground( sa, Color.gray );
        }
        else if (active) {
          if( cue ){
            StyleConstants.setForeground( sa, Color.white );
            StyleConstants.setBackground( sa, Color.blue );
          }
          else{
            StyleConstants.setForeground( sa, Color.black );
            StyleConstants.setBackground( sa, Color.orange );
          }
        }
        else {
          if( !cue ){
            StyleConstants.setForeground( sa, Color.black );
            StyleConstants.setBackground( sa, col );
          }
          else{
            StyleConstants.setForeground( sa, Color.white );
            StyleConstants.setBackground( sa, col.darker() );
          }
        }

        setCharacterAttributes( sa , true );
      }

      /**
       * Paints each marker of one box by moving the selection over it; this moves the caret, so
       * caretUpdate rewrites from_ and to_ of the selected Doc.
       */
      private void setAttrForBox( int table_ii , boolean active ){
        if( marks_[ table_ii ] == null ) return ;

        TagBox box = (TagBox) tagPanel_.getComponent( table_ii );
        Color col = box.color_;

        for(int ii=0; ii < marks_[ table_ii ].size() ; ii++ ){
          Marker m = (Marker)marks_[ table_ii ].get( ii );
          // A point marker has no width, so one character on each side of it is painted; cues are
          // painted the same way.
          if(m.sectionStart_ == m.sectionEnd_ ){
            setSelectionStart( m.sectionStart_-1 );
            setSelectionEnd( m.sectionStart_+1 );
          } else{
            setSelectionStart( m.sectionStart_ );
            setSelectionEnd( m.sectionEnd_ );
          }
          setAttr( active, false, col );

          if( m.cue_ != -1 ){
            setSelectionStart( m.cue_-1 );
            setSelectionEnd( m.cue_+1 );
            setAttr( active, true, col );
          }
        }
      }

      private void undrop() {
        dropped_ = false;
        updateView();
      }

      /**
       * Resets the whole text to black on white, or on light grey when dropped. It then paints
       * inactive boxes first and the active box last, so where markers overlap the active colours
       * end up on top.
       */
      private void updateView() {
        selectAll();
        SimpleAttributeSet sa = new SimpleAttributeSet();
        StyleConstants.setForeground( sa , Color.black );
        StyleConstants.setBackground( sa , dropped_ ? Color.lightGray : Color.white );
        setCharacterAttributes( sa , true );

        int active_ii = 0;
        for (int ii = 0; ii < tagPanel_.getComponentCount(); ii++) {
          if ( tagPanel_.getComponent(ii) == activeBox_) {
            active_ii = ii;
            continue;
          }
          setAttrForBox( ii , false );
        }
        // If activeBox_ is not in the panel, active_ii stays 0 and box 0 is repainted as active.
        setAttrForBox( active_ii , true );
      }
    }

  /**
   * Styled document that refuses inserts with a beep while editable_ is false.
   */
  public class MyDocument extends DefaultStyledDocument {
    public boolean editable_ = true;

    public void insertString(int offs,
                             String str,
                             AttributeSet a) throws BadLocationException {
      if (editable_) {
        super.insertString(offs, str, a);
      }
      else {
        Toolkit.getDefaultToolkit().beep();
      }
    }
  }

  /**
   * Radio button for one tag element of the specification, holding its colour, type and the label
   * names used to read and write its markers.
   */
  class TagBox extends JRadioButton {
    Color color_;
    String name_;
    String type_;
    String comment_;
    String startTag_;
    String[] endTags_;
    String cueTag_;

    public TagBox(String name, String type, String comment, String startTag,
                  String[] endTags, String cueTag) {
      super(name);

      type_ = type;
      comment_ = comment;
      startTag_ = startTag;
      // A missing end list becomes empty, so loops over endTags_ need no null test.
      if ( endTags == null ) {
        endTags_ = new String[0];
      }else{
        endTags_ = endTags;
      }
      cueTag_ = cueTag;
      setToolTipText(comment);
    }
  }

  /**
   * One marked span in character offsets, start inclusive and end exclusive as built by load and
   * mark, plus a cue offset or -1 for none.
   */
  class Marker {
      int sectionStart_;
      int sectionEnd_;
      int cue_;

      public Marker(int start, int end, int cue) {
        sectionStart_ = start;
        sectionEnd_ = end;
        cue_ = cue;
      }
    }

  JPanel contentPane_;
  /**
   * Set while setTextDocument loads a document; mark skips word widening while it is true.
   */
  boolean isLoading_ = false;

  ButtonGroup buttonGroup_ = new ButtonGroup();

  /**
   * Box whose markers mark and removeMark edit and updateView paints on top; set when a radio
   * button is selected and reassigned during load.
   */
  TagBox activeBox_ = null;
  JLabel status_ = new JLabel();
  JPanel tagPanel_ = new JPanel();

  JPopupMenu contextMenu_ = new JPopupMenu();

  // Construct the frame
  public BwiMarker() {
    // Window events are enabled so processWindowEvent receives the closing event.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The popup trigger comes on press, release or click depending on the platform, so each handler
   * checks it; the menu opens over the selected tab's Doc.
   */
  private void checkPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      contextMenu_.show(getActiveDoc(), e.getX(), e.getY());
    }
  }

  /**
   * Builds the dialog centred on screen, loads the tag specification and then adds one tab per
   * document, named Document0, Document1 and so on. The specification must come first because each
   * Doc sizes its marker table from the tag panel.
   */
  public static BwiMarker createFrame(Reader rdr,IDocument[] docs){

    BwiMarker marker = new BwiMarker();
    // Validate frames that have preset sizes
    marker.validate();
    // Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = marker.getSize();
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    marker.setLocation( ( screenSize.width - frameSize.width) / 2,
                  ( screenSize.height - frameSize.height) / 2);

    marker.loadLabelSpec( rdr );

    for( int ii = 0 ; ii < docs.length ; ii++ ){
      marker.setTextDocument( docs[ii] , "Document" + ii );
    }

    return marker;
  }

  /**
   * Because docs_ and the tabs are appended together, the selected tab index is also the index in
   * docs_; returns null when there are no tabs.
   */
  private Doc getActiveDoc() {
    if (textTab_.getComponentCount() == 0) {
      return null;
    }

    return (Doc) docs_.get( textTab_.getSelectedIndex() );
  }

  /**
   * Saves every Doc, dropped ones included, before disposing, so markers are written back to their
   * documents.
   */
  private void jMenuFileExit_actionPerformed(ActionEvent e) {
    for (int ii = 0; ii < textTab_.getComponentCount(); ii++) {
      ( (Doc) docs_.get(ii)).save();
    }

    dispose();
  }

  private void jMenuHelpAbout_actionPerformed(ActionEvent e) {
    JOptionPane.showMessageDialog(this,
                                  "(C)2004 Sample Corp.");
  }

  // Component initialization
  private void jbInit() throws Exception {
    Library.init();

    contentPane_ = (JPanel)this.getContentPane();
    contentPane_.setLayout(new BorderLayout());

    contentPane_.add(textTab_, BorderLayout.CENTER);
    contentPane_.add(status_, BorderLayout.SOUTH);

    JPanel tmp = new JPanel( new BorderLayout() );
    tmp.add( tagPanel_ , BorderLayout.NORTH );
    contentPane_.add( new JScrollPane( tmp ) , BorderLayout.WEST );
    this.setSize(new Dimension(1024, 640));
    this.setTitle("BwiMarker");

    jMenuFile_.setText("File");
    jMenuFileExit_.setText("Exit");
    jMenuFileExit_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuFileExit_actionPerformed(e);
      }
    });
    jMenuHelp_.setText("Help");
    jMenuHelpAbout_.setText("About");
    jMenuHelpAbout_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuHelpAbout_actionPerformed(e);
      }
    });
    jMenuFile_.add(jMenuFileExit_);
    jMenuHelp_.add(jMenuHelpAbout_);
    jMenuBar1_.add(jMenuFile_);
    jMenuBar1_.add(jMenuHelp_);
    this.setJMenuBar(jMenuBar1_);

    // Menu actions act on the selected tab's Doc; "mark exact" passes true to skip colon snapping
    // and word widening.
    JMenuItem markN = new JMenuItem( "mark" );
    markN.addActionListener(
        new ActionListener() {
          public void actionPerformed( ActionEvent e ){
            Doc d = getActiveDoc();
            d.mark( false );
          }
        }
    );

    JMenuItem markStrict = new JMenuItem( "mark exact" );
    markStrict.addActionListener(
        new ActionListener() {
          public void actionPerformed( ActionEvent e ){
            Doc d = getActiveDoc();
            d.mark( true );
          }
        }
    );

    JMenuItem removeMark = new JMenuItem( "remove mark" );
    removeMark.addActionListener(
        new ActionListener() {
          public void actionPerformed( ActionEvent e ){
            Doc d = getActiveDoc();
            d.removeMark();
          }
        }
    );

    JMenuItem drop = new JMenuItem( "Drop doc" );
    drop.addActionListener(
        new ActionListener() {
          public void actionPerformed( ActionEvent e ){
            Doc d = getActiveDoc();
            d.drop();
          }
        }
    );

    JMenuItem undrop = new JMenuItem( "Undrop doc" );
    undrop.addActionListener(
        new ActionListener() {
          public void actionPerformed( ActionEvent e ){
            Doc d = getActiveDoc();
            d.undrop();
          }
        }
    );
    contextMenu_.add( markN );
    contextMenu_.add( markStrict );
    contextMenu_.add( removeMark );
    contextMenu_.add( drop );
    contextMenu_.add( undrop );

    // Switching tabs repaints the newly selected document so it shows the current active box.
    textTab_.addChangeListener(
        new ChangeListener(){
          public void stateChanged( ChangeEvent evt ){
            Doc d = getActiveDoc();
            d.updateView();
          }
        }
    );
  }

  /**
   * Rebuilds the tag panel from the XML specification. It discards all open tabs and documents,
   * since their marker tables were sized for the old panel. Parse and I/O errors are printed, not
   * thrown.
   */
  private void loadLabelSpec (Reader rdr){
    textTab_.removeAll();
    docs_.clear();
    tagPanel_.removeAll();
    buttonGroup_ = new ButtonGroup();

    DOMParser dp = new DOMParser();
    try {
      // do not resolve external entities or DTDs
      dp.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dp.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dp.parse(new InputSource(rdr));
      NodeList nl = dp.getDocument().getElementsByTagName("tag");

      tagPanel_.setLayout( new GridLayout( nl.getLength() , 1 ) );

      for (int ii = 0; ii < nl.getLength(); ii++) {
        Element el = (Element) nl.item(ii);

        Color color;
        {
          // The colour attribute is split on runs of spaces and items 1 to 3 are read as red,
          // green and blue, so item 0 is not used; a non-number throws NumberFormatException,
          // which is not caught here.
          String col[] = el.getAttribute("color").split(" +");
          int r = new Integer(col[1]).intValue();
          int g = new Integer(col[2]).intValue();
          int b = new Integer(col[3]).intValue();
          color = new Color(r, g, b);
        }

        TagBox box;

        // cueMark tags use beginTag, a space-separated endTag list and cueTag; mark tags use the
        // same without a cue. Any other type uses its tag attribute both as start label name and,
        // split on spaces, as end label list.
        if( el.getAttribute("type").equals( "cueMark" ) ){
          String endTag[] = el.getAttribute("endTag").split(" +");
          box = new TagBox(el.getAttribute("name"),
                               el.getAttribute("type"),
                               el.getAttribute("comment"),
                               el.getAttribute("beginTag"),
                               endTag,
                               el.getAttribute("cueTag") );
        } else if( el.getAttribute("type").equals( "mark" )){
          String endTag[] = el.getAttribute("endTag").split(" +");
          box = new TagBox(el.getAttribute("name"),
                               el.getAttribute("type"),
                               el.getAttribute("comment"),
                               el.getAttribute("beginTag"),
                               endTag, "" );
        } else{
          String tag[] = el.getAttribute("tag").split(" +");
          box = new TagBox(el.getAttribute("name"),
                                    el.getAttribute("type"),
                                    el.getAttribute("comment"),
                                    el.getAttribute("tag"),
                                    tag, "" );
        }
        box.color_ = color;

        buttonGroup_.add( box );

        box.addActionListener(
            new ActionListener() {
              public void actionPerformed( ActionEvent e ) {
                if( box.isSelected() ){
                  activeBox_ = box;
                  Doc d = getActiveDoc();
                  d.updateView();
                }
              }
            }
        );
        // Each box is selected as it is added and the group keeps one selection, so after the loop
        // the last box is both selected and active.
        box.setSelected( true );
        activeBox_ = box;
        tagPanel_.add( box );
      }

      validate();
      repaint();
    }
    catch (SAXException se) {
      System.err.println(se);
    }
    catch (IOException ie) {
      System.err.println(ie);
    }
  }

  /**
   * Wraps d in a new Doc, loads its markers and adds it as the last tab, which is then selected.
   * Listeners are attached after load, so the caret moves made while loading do not reach
   * caretUpdate.
   */
  private void setTextDocument(IDocument d, String name) {

    try {
      isLoading_ = true;
      Doc doc = new Doc(new MyDocument());
      doc.load( d, name);

      doc.addCaretListener(this);
      doc.addMouseListener(this);
      docs_.add( doc );
      textTab_.add(new JScrollPane(doc), name);
      textTab_.setSelectedIndex(textTab_.getComponentCount() - 1);
      isLoading_ = false;

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  ArrayList docs_ = new ArrayList();

  JMenuBar jMenuBar1_ = new JMenuBar();
  JMenu jMenuFile_ = new JMenu();
  JMenuItem jMenuFileExit_ = new JMenuItem();
  JMenu jMenuHelp_ = new JMenu();
  JMenuItem jMenuHelpAbout_ = new JMenuItem();
  JTabbedPane textTab_ = new JTabbedPane();


  /**
   * Stores the caret's dot and mark in the selected tab's Doc, swapped when a forward drag leaves
   * the dot after the mark, so from_ never exceeds to_.
   */
  public void caretUpdate(CaretEvent e) {
    Doc d = getActiveDoc();
    d.from_ = e.getDot();
    d.to_ = e.getMark();
    if (d.from_ > d.to_) {
      d.to_ = d.from_;
      d.from_ = e.getMark();
    }
  }

  /**
   * Returns one entry per tab in tab order, null for a dropped tab, so entries line up with the
   * documents passed to createFrame.
   */
  public IDocument[] getDocuments(){
    IDocument res[] = new IDocument[ docs_.size() ];
    for( int ii = 0 ; ii < docs_.size() ; ii++ ){
      if( !((Doc)docs_.get( ii ) ).dropped_ )
        res[ii] = ((Doc)docs_.get( ii ) ).d_;
      else
        res[ii] = null;
    }
    return res;
  }

  public void mouseClicked(MouseEvent e) {
    checkPopup(e);
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
    checkPopup(e);
  }

  public void mouseReleased(MouseEvent e) {
    checkPopup(e);
  }

  // Overridden so the documents are saved and the dialog disposed when the window is closed
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      jMenuFileExit_actionPerformed(null);
    }
  }


}
