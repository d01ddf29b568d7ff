package com.talmezo.mobile;

import java.util.HashSet;
import java.util.Set;

/**
 * Editing helper that moves, selects, deletes and changes the case of words, sentences, paragraphs
 * and bracketed fields through the MMTextInput caret API. It remembers the last select command so
 * that it can be repeated.
 */
public class MMTextInputHelper

{
	public MMTextInput textInput;
	
	//SOME ABBREVIATIONS WE SHOULD HANDLE AS ONE TOKEN
	//WHEN MOVING FROM SENTENCE TO SENTENCE OR INPLICIT ZONE SELECTION	
	static final Set abbreviations = new HashSet();
	static {
		abbreviations.add("p.o.");
		abbreviations.add("Dr.");
		abbreviations.add("q.day");
		abbreviations.add("p.r.n.");
		abbreviations.add("b.i.d.");
		abbreviations.add("t.i.d.");
		abbreviations.add("a.m.");
		abbreviations.add("q.h.s.");
		abbreviations.add("q.");
		abbreviations.add("Ms.");
		abbreviations.add("Mr.");
		abbreviations.add("q.6h");
		abbreviations.add("h.s.");
		abbreviations.add("q.i.d.");
		abbreviations.add("q.4h");
		abbreviations.add("q.8h");
		abbreviations.add("q.a.m.");
		abbreviations.add("St.");
		abbreviations.add("q.12h");
		abbreviations.add("p.m.");
		abbreviations.add("q.p.m.");
		abbreviations.add("i.d.");
		abbreviations.add("C.");
		abbreviations.add("E.");
		abbreviations.add("Mrs.");
		abbreviations.add("H.");
		abbreviations.add("q.2h");
		abbreviations.add("a.c.");
		abbreviations.add("B.");
		abbreviations.add("q.a.c.");
		abbreviations.add("O.D.");
		abbreviations.add("q.3h");
		abbreviations.add("q.24h");
		abbreviations.add("D.O.");
		abbreviations.add("q.week");
		abbreviations.add("A.");
		abbreviations.add("M.D.");
		abbreviations.add("G.");
		abbreviations.add("e.d.");
		abbreviations.add("M.");
		abbreviations.add("T.");
		abbreviations.add("i.e.");
		abbreviations.add("J.");
		abbreviations.add("S.");
		abbreviations.add("q.month");
		abbreviations.add("q.1h");
		abbreviations.add("P.");
		abbreviations.add("q.o.d.");
		abbreviations.add("I.");
		abbreviations.add("q.daily");
		abbreviations.add("D.");
		abbreviations.add("q.72h");
		abbreviations.add("K.");
		abbreviations.add("q.3day");
		abbreviations.add("Jr.");
		abbreviations.add("q.falseon");
		abbreviations.add("p.r.");
		abbreviations.add("O.");
		abbreviations.add("R.");
		abbreviations.add("q.3month");
		abbreviations.add("L.");
		abbreviations.add("F.");
		abbreviations.add("m.d.");
		abbreviations.add("P.O.");
		abbreviations.add("N.");
		abbreviations.add("U.S.");
		abbreviations.add("q.6");
		abbreviations.add("q.48h");
		abbreviations.add("V.");
		abbreviations.add("q.6month");
		abbreviations.add("p.c.");
		abbreviations.add("I.V.");
		abbreviations.add("F.N.P.");
		abbreviations.add("P.M.");
		abbreviations.add("o.");
		abbreviations.add("q.2week");
		abbreviations.add("W.");
		abbreviations.add("V.A.C.");
		abbreviations.add("q.hour");
		abbreviations.add("v.");
		abbreviations.add("O.S.");
		abbreviations.add("q.8");
		abbreviations.add("l.a.");
		abbreviations.add("E.E.S.");
		abbreviations.add("w.");
		abbreviations.add("s.c.");
		abbreviations.add("q.shift");
		abbreviations.add("O.U.");
		abbreviations.add("D.C.");
		abbreviations.add("U.");
		abbreviations.add("q.12");
		abbreviations.add("q.h.");
		abbreviations.add("q.36h");
		abbreviations.add("q.18h");
		abbreviations.add("Ph.D.");
		abbreviations.add("gm.");
		abbreviations.add("e.coli");
		abbreviations.add("Sr.");
		abbreviations.add("q.3week");
		abbreviations.add("mg.");
		abbreviations.add("Amazon.com");
		abbreviations.add("X.");
		abbreviations.add("R.N.");
		abbreviations.add("b.i.w.");
		abbreviations.add("q.4week");
		abbreviations.add("y.");
		abbreviations.add("e.g.");
		abbreviations.add("Z.");
		abbreviations.add("Q.");
		abbreviations.add("q.2month");
		abbreviations.add("p.a.");
		abbreviations.add("M.A.");
		abbreviations.add("B.J.");
		abbreviations.add("Y.");
		abbreviations.add("t.i.w.");
		abbreviations.add("p.i.d.");
		abbreviations.add("D.J.");
		abbreviations.add("Mt.");
		abbreviations.add("...");
		
	}
	
	/**
	 * Entries here are a subset of abbreviations. An abbreviation that is missing here, such as
	 * "Mr." or "Dr.", is one after which the next word is capitalized.
	 */
	static final Set noCapAbbreviations = new HashSet();
	static {
		//Abbreviations that do not force the following word to be capitalized
		noCapAbbreviations.add("p.o.");
		noCapAbbreviations.add("p.r.n.");
		noCapAbbreviations.add("b.i.d.");
		noCapAbbreviations.add("t.i.d.");
		noCapAbbreviations.add("a.m.");
		noCapAbbreviations.add("q.h.s.");
		noCapAbbreviations.add("q.");
		noCapAbbreviations.add("h.s.");
		noCapAbbreviations.add("q.i.d.");
		noCapAbbreviations.add("q.a.m.");
		noCapAbbreviations.add("St.");
		noCapAbbreviations.add("p.m.");
		noCapAbbreviations.add("q.p.m.");
		noCapAbbreviations.add("i.d.");
		noCapAbbreviations.add("C.");
		noCapAbbreviations.add("E.");
		noCapAbbreviations.add("H.");
		noCapAbbreviations.add("a.c.");
		noCapAbbreviations.add("B.");
		noCapAbbreviations.add("q.a.c.");
		noCapAbbreviations.add("O.D.");
		noCapAbbreviations.add("D.O.");
		noCapAbbreviations.add("A.");
		noCapAbbreviations.add("M.D.");
		noCapAbbreviations.add("G.");
		noCapAbbreviations.add("e.d.");
		noCapAbbreviations.add("M.");
		noCapAbbreviations.add("T.");
		noCapAbbreviations.add("i.e.");
		noCapAbbreviations.add("J.");
		noCapAbbreviations.add("S.");
		noCapAbbreviations.add("P.");
		noCapAbbreviations.add("q.o.d.");
		noCapAbbreviations.add("I.");
		noCapAbbreviations.add("D.");
		noCapAbbreviations.add("K.");
		noCapAbbreviations.add("Jr.");
		noCapAbbreviations.add("p.r.");
		noCapAbbreviations.add("O.");
		noCapAbbreviations.add("R.");
		noCapAbbreviations.add("L.");
		noCapAbbreviations.add("F.");
		noCapAbbreviations.add("m.d.");
		noCapAbbreviations.add("P.O.");
		noCapAbbreviations.add("N.");
		noCapAbbreviations.add("U.S.");
		noCapAbbreviations.add("V.");
		noCapAbbreviations.add("p.c.");
		noCapAbbreviations.add("I.V.");
		noCapAbbreviations.add("F.N.P.");
		noCapAbbreviations.add("P.M.");
		noCapAbbreviations.add("o.");
		noCapAbbreviations.add("W.");
		noCapAbbreviations.add("V.A.C.");
		noCapAbbreviations.add("v.");
		noCapAbbreviations.add("O.S.");
		noCapAbbreviations.add("q.8");
		noCapAbbreviations.add("l.a.");
		noCapAbbreviations.add("E.E.S.");
		noCapAbbreviations.add("w.");
		noCapAbbreviations.add("s.c.");
		noCapAbbreviations.add("O.U.");
		noCapAbbreviations.add("D.C.");
		noCapAbbreviations.add("U.");
		noCapAbbreviations.add("q.h.");
		noCapAbbreviations.add("Ph.D.");
		noCapAbbreviations.add("gm.");
		noCapAbbreviations.add("Sr.");
		noCapAbbreviations.add("mg.");
		noCapAbbreviations.add("X.");
		noCapAbbreviations.add("R.N.");
		noCapAbbreviations.add("b.i.w.");
		noCapAbbreviations.add("y.");
		noCapAbbreviations.add("e.g.");
		noCapAbbreviations.add("Z.");
		noCapAbbreviations.add("Q.");
		noCapAbbreviations.add("p.a.");
		noCapAbbreviations.add("M.A.");
		noCapAbbreviations.add("B.J.");
		noCapAbbreviations.add("Y.");
		noCapAbbreviations.add("t.i.w.");
		noCapAbbreviations.add("p.i.d.");
		noCapAbbreviations.add("D.J.");
		noCapAbbreviations.add("Mt.");
		noCapAbbreviations.add("...");
		
	}
	
	final String newLineSet = "\n\r";
	/**
	 * Sentence terminators. ':' is included, so text after a colon counts as a new sentence.
	 */
	final String endOFSentenceSet = ".:!?";
	/**
	 * The first character is the non-breaking space U+00A0. It is listed so that NBSP separates
	 * words just as a plain space does.
	 */
	final String whitespaceAndNewlineSet = "" + ((char) 0x00A0) + " \n\r";



/**
   * The current scope of implicit text area over which this object operates.
   * These fields are used for navigation between zones (sentence,
   * paragraph, etc.).
   */
MMEditingCommandScope contextScope;
MMEditingCommandType contextType;
MMEditingCommandDirection contextDirection;
int contextNumToken;
String contextTextArea;

//IF THE TARGET IS FURTHER AWAY THAN THIS, THE CARET IS FIRST PLACED NEAR THE TARGET
//BEFORE STEPPING CHARACTER BY CHARACTER
final int RTF_HACK_MAGIC_OFFSET = 100;	



/**
 * Shared instance. setTextInput must be called before any caret method, since every method
 * dereferences textInput.
 */
private static MMTextInputHelper ourInstance = new MMTextInputHelper();

public static MMTextInputHelper getInstance() {
	return ourInstance;
}

public MMTextInputHelper() {
	resetContext();
}

/**
 * Returns true if any character of set occurs anywhere in token. An empty set or an empty token
 * gives false.
 */
protected boolean contains(String token, String set)
{	
	boolean ret = false;
	
	for(char c: set.toCharArray()) 
	{
		int i = token.indexOf(c);
		
		if(i>=0) ret = true;
		
	}
	
	return ret;
	
}

/**
 * The context is trimmed first, so line breaks that are followed only by whitespace up to the end
 * of the document do not count as a next paragraph.
 */
protected boolean hasNextParagraph()
{
	String rightContext = rightContext();
	
	rightContext = rightContext.trim();
	
	return contains(rightContext, newLineSet);
	
}

protected boolean hasPreviousParagraph()
{
	String leftContext = leftContext();
	
	leftContext = leftContext.trim();
	
	return contains(leftContext, newLineSet);
	
}

/**
 * Any terminator in the trimmed right context counts, including one that belongs to an
 * abbreviation.
 */
protected boolean hasNextSentence()
{
		boolean ret;

	String rightContext = rightContext();
	
	rightContext = rightContext.trim();
		
	ret = contains(rightContext,  endOFSentenceSet);
	return ret;
	
	
}

protected boolean hasPreviousSentence()
{
	boolean ret;
	
	String leftContext = leftContext();
	
	leftContext = leftContext.trim();
		
	ret = contains(leftContext, endOFSentenceSet);
	
	return ret;
}

/**
 * Records the last command. selectNext and selectPrev replay it, and resetContext clears it after
 * any plain move or edit.
 */
protected void setContextScopeTo(MMEditingCommandScope scope, MMEditingCommandType type, MMEditingCommandDirection direction, int numToken, String textArea)
{
	this.contextScope = scope;
	this.contextType = type;
	this.contextDirection = direction;
	this.contextNumToken = numToken;
	this.contextTextArea = textArea;
}

/**
 * Context is reset only when a different input is attached. Setting the same one again keeps the
 * repeatable command.
 */
public void setTextInput(MMTextInput i)
{
	if(this.textInput != i)
	{
		this.textInput = i;
		resetContext();
	}
}

public MMTextInput getTextInput()
{
	return this.textInput;
}

protected void resetContext()
{
	setContextScopeTo(MMEditingCommandScope.mmScopeUnknown, MMEditingCommandType.mmTypeUnknown, MMEditingCommandDirection.mmDirectionUnknown, 0 /*Unknown*/, null);
}

public static boolean isNoCapAbbreviation(String token)
{

	boolean ret = false;
	
	token = token.trim();
	
	if( noCapAbbreviations.contains(token))
	{
		ret = true;
	}
	
	return ret;
	

}

public static boolean isAbbreviation(String token)
{
	boolean ret = false;
	
	token = token.trim();
	
	if( abbreviations.contains(token))
	{
		ret = true;
	}
	
	return ret;
}



/**
 * If the computed position is at or before the document start, the caret is clamped to the start,
 * and the context is reset along the way.
 */
protected void moveCaretToLeft(int moves)
{
	MMTextRange selectedTextRange = textInput.getSelectedTextRange();
	
	int beginningOfDocument = textInput.getBeginningOfDocument();
	
	int newPosition = textInput.positionFromPosition(selectedTextRange.start, -moves);

	
	if(newPosition <= beginningOfDocument)
	{
		moveCaretToBeginOfDocument();			
	}
	else
	{
		MMTextRange newTextRange = textInput.textRangeFromPosition(newPosition, newPosition);
		
		textInput.setSelectedTextRange(newTextRange);

	}
	
}


/**
 * A negative position, or one at or past the end, clamps the caret to the end of the document.
 */
protected void moveCaretToRight(int moves)
{
	MMTextRange selectedTextRange = textInput.getSelectedTextRange();
	
	int endOfDocument = textInput.getEndOfDocument();
	
	int newPosition = textInput.positionFromPosition(selectedTextRange.end, moves);
	
	if(newPosition < 0 || newPosition >= endOfDocument)
	{
		moveCaretToEndOfDocument();
	}
	else
	{
		MMTextRange newTextRange = textInput.textRangeFromPosition(newPosition, newPosition);
		
		textInput.setSelectedTextRange(newTextRange);
	}
	
}

protected String selectedText()
{
	
	MMTextRange selectedTextRange = textInput.getSelectedTextRange();
	MMTextRange currentTextRange = textInput.textRangeFromPosition(selectedTextRange.start, selectedTextRange.end);
	
	return textInput.textInRange(currentTextRange);
}
		
/**
 * The caller's selection is restored afterwards. The context, however, stays set to "select
 * previous word", because selectPreviousWords records it.
 */
protected String wordToTheLeft()
{
	//save current position
	MMTextRange selectedTextRange = textInput.getSelectedTextRange();
	
	//go one word to the left
	
	selectPreviousWords(1);
	
	String t = selectedText();
	
	//restore current position
	textInput.setSelectedTextRange(selectedTextRange);
	
	return t.trim();
}

/**
 * The selection is restored afterwards, but the context stays set to "select next word".
 */
protected String wordToTheRight()
{
	String ret;
	
	//save current position
	MMTextRange selectedTextRange = textInput.getSelectedTextRange();
	
	//go one word to the right
	selectNextWords(1);
	String t = selectedText();
	
	//restore current position
	textInput.setSelectedTextRange(selectedTextRange);
	
	ret =  t.trim();
	
	return ret;
	
	
}

/**
 * Strips leading and trailing characters in charSet. For example, "  ab " with " " gives "ab". If
 * every character is in the set, or the input is empty, the result is "". Callers use this on a
 * one-character range to test whether that character belongs to the set.
 */
protected String stringByTrimmingCharactersInSet(String in, String charSet) 
{
	
	
	String result = "";
	
	
	int begin = 0;
	int end = in.length() - 1;
	
	while(begin < in.length())
	{
		
		char current = in.charAt(begin);
		
		if(charSet.indexOf(current) == -1) break;
		
		begin++;
	}

	while(end >= 0)
	{
		char current = in.charAt(end);
		
		if(charSet.indexOf(current) == -1) break;
		
		end--;
	}

	// end becomes exclusive for substring. When the whole input was stripped, end ends up below
	// begin and the empty branch is taken.
	end++;
	
	if(end < begin) 
	{
		result = "";
	}
	else
	{
		result = in.substring(begin, end);
	}
	
	return result;
}


/**
 * Returns the smallest index in `in` of any character from charSet, or -1 if none occurs. For
 * example, "ab. c!" with ".!" gives 2.
 */
protected int firstIndexCharacters(String in, String charSet)
{
	int first = -1;
	
	//iterate through all the characters in charset
	for(int i = 0; i < charSet.length(); i++ )
	{
		int si = in.indexOf(charSet.charAt(i));
		
		if(si != -1) 
			if(si < first || first == -1)
			{
				first = si;
			}


	}
	
	return first;
}

/**
 * Returns the largest index in `in` of any character from charSet, or -1 if none occurs. For
 * example, "ab. c!" with ".!" gives 5.
 */
protected int lastIndexCharacters(String in, String charSet)
{
	int max = -1;
	
	//iterate through all the characters in charset
	for(int i = 0; i < charSet.length(); i++ )
	{
		int si = in.lastIndexOf(charSet.charAt(i));
		
		if(si > max) 
			max = si;
	
	}
	
	return max;

}



/**
 * Leaves a collapsed caret just before the first character from charSet to the right of the
 * selection end. If no such character exists, or the end of the document is reached first, the
 * caret goes to the document end.
 */
public void moveCaretRightUntilItFindsCharacterSet(String charSet)
{
		MMTextRange flashRange;

		int endOfDocument = textInput.getEndOfDocument();
	
		MMTextRange currentSelection = textInput.getSelectedTextRange();
		
		flashRange = new MMTextRange(currentSelection.end, currentSelection.end);
		
		int firstFound = firstIndexCharacters(rightContext(), charSet);
		
		if(firstFound == -1) 
		{
			moveCaretToEndOfDocument();
			
			return;
		}
		
		//IF FIRST FOUND IS FURTHER THAT PULL IN CONTEXT, EXPAND THE DOCUMENT
		int numCharacters = flashRange.start;

		
		// The jump is taken only when the target lies more than RTF_HACK_MAGIC_OFFSET characters
		// ahead. Otherwise the caret steps from where it is. The jump point is clamped at 0.
		if(numCharacters < (currentSelection.start + firstFound - RTF_HACK_MAGIC_OFFSET )   ) 
		{
				//CLEARLY THE API CALLS IS NOT DESIGNED TO GET A LOCATOR VERY FAR
				int newFlashPoint = currentSelection.start + firstFound - (RTF_HACK_MAGIC_OFFSET - 1);
				
				if(newFlashPoint < 0) newFlashPoint = 0;
				
				flashRange.start = newFlashPoint;
				flashRange.end = newFlashPoint;
			
		}
		
		textInput.setSelectedTextRange(flashRange);
				
		boolean didFindCharacterSet = false;
		
		while(!didFindCharacterSet)
		{
			
				int lastFlashPoint = flashRange.end;
				
				// Each pass extends a one-character range. When that character trims to empty, it
				// is a member of charSet.
				int newPosition = textInput.positionFromPosition(flashRange.end, 1);
				
				if(newPosition == -1 || newPosition > endOfDocument || lastFlashPoint >= endOfDocument)
				{
					
					moveCaretToEndOfDocument();
					didFindCharacterSet = true;
					continue;
				}
				
				//extend selection outward
				flashRange = textInput.textRangeFromPosition(lastFlashPoint, newPosition);
				
				String selectedText = textInput.textInRange(flashRange);
				
				String selectedTrimmed = stringByTrimmingCharactersInSet(selectedText, charSet);
				
				if(selectedTrimmed.length() == 0)
				{
					//the new character belongs to the character set - stop in front of it
					didFindCharacterSet = true;
					flashRange = textInput.textRangeFromPosition(flashRange.start, flashRange.start);
					textInput.setSelectedTextRange(flashRange);				
				}
				else
				{
					
				}
				
			
		}
		
					
}


/**
 * Leaves a collapsed caret just after the nearest character from charSet to the left. If there is
 * none, or the document start is reached first, the caret goes to the start.
 */
protected void moveCaretLeftUntilItFindsCharacterSet(String charSet)
{
	
	
	MMTextRange flashRange;
	
	int beginOfDocument = textInput.getBeginningOfDocument();
	
	final MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	flashRange = textInput.textRangeFromPosition(currentSelection.end, currentSelection.end);
	
	// This index is measured from the document start, because leftContext begins there. That is
	// why it can be compared with caret positions directly.
	int lastFound = lastIndexCharacters(leftContext(), charSet);
 
	if(lastFound == -1) 
	{
		moveCaretToBeginOfDocument();

		return;
	}

	//IF FIRST FOUND IS FURTHER THAT PULL IN CONTEXT, EXPAND THE DOCUMENT

	if(flashRange.start > (lastFound + RTF_HACK_MAGIC_OFFSET )   ) 
	{
			//CLEARLY THE API CALLS IS NOT DESIGNED TO GET A LOCATOR VERY FAR
					
			int endOfDocument = textInput.getEndOfDocument();
					
			// Jumps to 99 characters past the found character and is clamped to the document end.
			// For example, with lastFound 200 and the caret at 500, the caret goes to 299.
			int newFlashPoint = lastFound + (RTF_HACK_MAGIC_OFFSET - 1) ;
					
			if(newFlashPoint > endOfDocument) newFlashPoint = endOfDocument;
					
			
			flashRange.start = newFlashPoint;
			flashRange.end = newFlashPoint;
		
	}

	textInput.setSelectedTextRange(flashRange);
	

			 
	boolean didFindCharacterSet = false;
			
			while(!didFindCharacterSet)
			{
				
					int newStartPoint = textInput.positionFromPosition(flashRange.start, -1);
			
					int lastFlashPoint = flashRange.start;
										
					if(newStartPoint == -1 || newStartPoint < beginOfDocument || lastFlashPoint <= beginOfDocument)
					{
						
						moveCaretToBeginOfDocument();
						didFindCharacterSet = true;
						continue;
					}
					//extend selection outward
					flashRange = textInput.textRangeFromPosition(newStartPoint, lastFlashPoint);
					
					String selectedText = textInput.textInRange(flashRange);
					
					String selectedTrimmed = stringByTrimmingCharactersInSet(selectedText, charSet);
					
					if(selectedTrimmed.length() == 0)
					{
						//the new character belongs to the character set - stop behind it
						didFindCharacterSet = true;
						flashRange = textInput.textRangeFromPosition(flashRange.end, flashRange.end);
						textInput.setSelectedTextRange(flashRange);				
					}
					else
					{
						
					}
					
				
			}
			
			
}



/**
 * Steps left over characters that belong to charSet and stops just after the first character that
 * does not. Reaching the document start ends at the start.
 */
protected void moveCaretLeftUntilItfalseLongerFindsCharacterSet(String charSet)
{
	MMTextRange flashRange;
		
	final MMTextRange currentSelection = textInput.getSelectedTextRange();
		
	flashRange = textInput.textRangeFromPosition(currentSelection.end, currentSelection.end);
	
	textInput.setSelectedTextRange(flashRange);
			 
	boolean didFindCharacterSet = false;
			
			while(!didFindCharacterSet)
			{
				
					int newStartPoint = textInput.positionFromPosition(flashRange.start, -1);
			
					int lastFlashPoint = flashRange.start;
				
				
					if(newStartPoint <= textInput.getBeginningOfDocument())
					{
						
						moveCaretToBeginOfDocument();
						didFindCharacterSet = true;
						continue;
					}
					//extend selection outward
					flashRange = textInput.textRangeFromPosition(newStartPoint, lastFlashPoint);
					
					textInput.setSelectedTextRange(flashRange);
					
					String selectedText = textInput.textInRange(flashRange);
					
					String selectedTrimmed = stringByTrimmingCharactersInSet(selectedText, charSet);
					
					if(selectedTrimmed.length() == 0)
					{
						//The character set we are looking for is composed of just whitespace - 
						//keep going
					}
					else
					{
						flashRange = textInput.textRangeFromPosition(flashRange.end, flashRange.end);
						textInput.setSelectedTextRange(flashRange);				
						didFindCharacterSet = true;

					}
					
				
			}
			
			
}


/**
 * Deletes from the caret through objectCount objects to the right, together with the whitespace
 * after each one. The caret ends where the deletion began.
 */
protected void deleteNextCharacterSetSeperatedObject(String charSet, int objectCount)
{
	

	int startCaretPosition = textInput.getSelectedTextRange().start;

	for(int i = 0; i < objectCount; i++)
	{
		
			moveCaretRightUntilItFindsCharacterSet(charSet);
			
			skipWhiteSpacesToTheRight();
	
	}


	//set the selection
	int endCaretPosition = textInput.getSelectedTextRange().end;

	textInput.setSelectedTextRange(textInput.textRangeFromPosition(startCaretPosition, endCaretPosition));
	
	replaceSelectionWith("");

	
}

/**
 * Deletes objectCount words to the left. The boundary set used is always whitespaceAndNewlineSet,
 * whatever charSet is passed in.
 */
protected void deletePreviousCharacterSetSeperatedObject(String charSet, int objectCount)
{

	int startCaretPosition;
	int endCaretPosition;
	
	
	//select from next until previous word set
	endCaretPosition = textInput.getSelectedTextRange().end;
	
	for(int i = 0; i < objectCount; i++)
	{
	
		moveCaretLeftUntilItFindsCharacterSet(whitespaceAndNewlineSet);
		
		skipWhiteSpacesToTheLeft();
			
	}

	//set the selection
	startCaretPosition = textInput.getSelectedTextRange().start;
	
	textInput.setSelectedTextRange(textInput.textRangeFromPosition(startCaretPosition, endCaretPosition));

	replaceSelectionWith("");
}



/**
 * Moves the caret right past whitespace, NBSP and line breaks, and stops in front of the first
 * other character. At the end of the document it stops at the end.
 */
protected void skipWhiteSpacesToTheRight()
{
	//get word set of character to right

	MMTextRange flashRange;

	int endOfDocument = textInput.getEndOfDocument();

	MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	int endPos = currentSelection.end;
	flashRange = textInput.textRangeFromPosition(endPos, endPos);
	
	textInput.setSelectedTextRange(flashRange);
			
	boolean didFindWhiteSpaceSet = false;
	
	while(!didFindWhiteSpaceSet)
	{
		
			int lastFlashPoint = flashRange.end;
			
			int newPosition = textInput.positionFromPosition(flashRange.end, 1);
			
			if(newPosition < 0 || newPosition >= endOfDocument)
			{
				
				moveCaretToEndOfDocument();
				didFindWhiteSpaceSet = true;
				continue;
			}
	
			flashRange = textInput.textRangeFromPosition(lastFlashPoint, newPosition);
	
			textInput.setSelectedTextRange(flashRange);
			
			String selectedText = textInput.textInRange(flashRange);
			
			String selectedTrimmed = stringByTrimmingCharactersInSet(selectedText, whitespaceAndNewlineSet);
			
			if(selectedTrimmed.length() == 0)
			{
			}
			else
			{
				//We didNotFind the character set we are looking for - just return a point marker
				int flashRangeStart = flashRange.start;
				flashRange = textInput.textRangeFromPosition(flashRangeStart, flashRangeStart);
				textInput.setSelectedTextRange(flashRange);
				
				didFindWhiteSpaceSet = true;
			}
			
	}
		


}





/**
 * Mirror of skipWhiteSpacesToTheRight. It starts from the selection end and stops just after the
 * first non-whitespace character on the left, or at the document start.
 */
protected void skipWhiteSpacesToTheLeft()
{
	//get word set of character to left

	MMTextRange flashRange;

	int beginOfDocument = textInput.getBeginningOfDocument();


	MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	int endPos = currentSelection.end;
	flashRange = textInput.textRangeFromPosition(endPos, endPos);
	
    boolean didFindWhiteSpaceSet = false;

	textInput.setSelectedTextRange(flashRange);
			
	while(!didFindWhiteSpaceSet)
	{
// the following code extends the start point by a character
			int newStartPoint = textInput.positionFromPosition(flashRange.start, -1);

			int lastFlashPoint = flashRange.start;

			if(newStartPoint < beginOfDocument || lastFlashPoint <= beginOfDocument)
			{
				
				moveCaretToBeginOfDocument();
				didFindWhiteSpaceSet = true;

				continue;
			}
			//extend selection outward
			flashRange = textInput.textRangeFromPosition(newStartPoint, lastFlashPoint);
			
			textInput.setSelectedTextRange(flashRange);
			
			String selectedText = textInput.textInRange(flashRange);
		
		
			String selectedTrimmed = stringByTrimmingCharactersInSet(selectedText, whitespaceAndNewlineSet);
			
			if(selectedTrimmed.length() == 0)
			{
//				The whitespace character set we are looking for is  composed of just whitespace - 
//				keep going
			}
			else
			{
				//We didNotFind the character set we are looking for - just return a point marker
				flashRange = textInput.textRangeFromPosition(flashRange.end, flashRange.end);
				textInput.setSelectedTextRange(flashRange);				
				didFindWhiteSpaceSet = true;
			}


			
		}
}





/**
 * At the document start there is no character to the left, so this returns true and the start
 * behaves like a word boundary. The other isLeft/isRight checks treat document edges the same way.
 */
protected boolean isLeftCharacterWhiteSpace()
{
	MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	int newStartPoint = textInput.positionFromPosition(currentSelection.start, -1);

	int lastStartPoint = currentSelection.start;

	if(newStartPoint <= textInput.getBeginningOfDocument())
	{
		//cannot extend to the left
		return true;
	}
	
	//extend selection outward
	MMTextRange flashRange = textInput.textRangeFromPosition(newStartPoint, lastStartPoint);
		
	String selectedText = textInput.textInRange(flashRange);
		
	
	String selectedTrimmed = stringByTrimmingCharactersInSet(selectedText, whitespaceAndNewlineSet);
		
	return (selectedTrimmed.length() == 0) ? true : false;

}


protected boolean isRightCharacterWhiteSpace()
{
	MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	int lastEndPoint = currentSelection.end;

	int newEndPoint = textInput.positionFromPosition(currentSelection.end, 1);

	if(newEndPoint < 0 || newEndPoint >= textInput.getEndOfDocument())
	{
	    //cannot extend to the right
		return true;
	}

	MMTextRange flashRange = textInput.textRangeFromPosition(lastEndPoint, newEndPoint);

	//extend selection outward
	
	String selectedText = textInput.textInRange(flashRange);
		
	String selectedTrimmed = stringByTrimmingCharactersInSet(selectedText, whitespaceAndNewlineSet);
		
	return (selectedTrimmed.length() == 0) ? true : false;

}


protected boolean isLeftCharacterLineBreak()
{
	
	MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	int newStartPoint = textInput.positionFromPosition(currentSelection.start, -1);


	int lastStartPoint = currentSelection.start;

	if(newStartPoint <= textInput.getBeginningOfDocument())
	{

		//cannot extend to the left
		return true;
	}

	//extend selection outward
	MMTextRange flashRange = textInput.textRangeFromPosition(newStartPoint, lastStartPoint);

	String selectedText = textInput.textInRange(flashRange);
		
	
	String selectedTrimmed = stringByTrimmingCharactersInSet(selectedText, newLineSet);
		
	return (selectedTrimmed.length() == 0) ? true : false;

}


protected boolean isRightLineBreak()
{
	MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	int lastEndPoint = currentSelection.end;

	int newEndPoint = textInput.positionFromPosition(currentSelection.end, 1);

	if(newEndPoint < 0 || newEndPoint >= textInput.getEndOfDocument())
	{
		//cannot extend to the right
		return true;
	}

	MMTextRange flashRange = textInput.textRangeFromPosition(lastEndPoint, newEndPoint);

	//extend selection outward
	
	String selectedText = textInput.textInRange(flashRange);
		
	String selectedTrimmed = stringByTrimmingCharactersInSet(selectedText, newLineSet);
		
	return (selectedTrimmed.length() == 0) ? true : false;

}




/**
 * True when the caret is on or next to the document start, because stepping back one position
 * reaches the beginning.
 */
protected boolean isLeftBeginingOfDocument()
{
	MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	int newStartPoint = textInput.positionFromPosition(currentSelection.start, -1);

	return (newStartPoint <= textInput.getBeginningOfDocument()) ?  true :  false;

   
}




protected boolean isLeftCharacterEndOfSentence()
{
	MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	int newStartPoint = textInput.positionFromPosition(currentSelection.start, -1);

	int lastStartPoint = currentSelection.start;

	if(newStartPoint <= textInput.getBeginningOfDocument())
	{
		//cannot extend to the left
		return true;
	}

	//extend selection outward
	MMTextRange flashRange = textInput.textRangeFromPosition(newStartPoint, lastStartPoint);

	String selectedText = textInput.textInRange(flashRange);
		
	
	String selectedTrimmed = stringByTrimmingCharactersInSet(selectedText, endOFSentenceSet);
		
	return (selectedTrimmed.length() == 0) ? true : false;

}

protected boolean isRightEndOfSentence()
{
	MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	int lastEndPoint = currentSelection.end;

	int newEndPoint = textInput.positionFromPosition(currentSelection.end, 1);

	if(newEndPoint < 0 || newEndPoint >= textInput.getEndOfDocument())
	{
		//cannot extend to the right
		return true;
	}

	MMTextRange flashRange = textInput.textRangeFromPosition(lastEndPoint, newEndPoint);

	//extend selection outward
	
	String selectedText = textInput.textInRange(flashRange);
		
	String selectedTrimmed = stringByTrimmingCharactersInSet(selectedText, endOFSentenceSet);
		
	return (selectedTrimmed.length() == 0) ? true : false;

}



protected void moveCaretToEndOfWord()
{
	moveCaretRightUntilItFindsCharacterSet(whitespaceAndNewlineSet);
}


protected void moveCaretToBeginOfWord()
{
	moveCaretLeftUntilItFindsCharacterSet(whitespaceAndNewlineSet);
}


/**
 * Collapses the caret to the selection end. If the caret is inside a word, it moves to the end of
 * that word. When skipFollowingWhiteSpace is set, it then skips the whitespace that follows, so
 * counting starts at the next word.
 */
protected void positionForRightSideWordOperationAndSkipWhiteSpace(boolean skipFollowingWhiteSpace)
{
	//get into the right character location
	
	final MMTextRange currentSelection = textInput.getSelectedTextRange();
	final MMTextRange flashRange = textInput.textRangeFromPosition(currentSelection.end, currentSelection.end);
	
	textInput.setSelectedTextRange(flashRange);
	
	
	
	if(isLeftCharacterWhiteSpace() && isRightCharacterWhiteSpace())
	{
		if(skipFollowingWhiteSpace) skipWhiteSpacesToTheRight();
	}
	else
	{
		if(!isLeftCharacterWhiteSpace())
		{
			//we need to hit a wall
			if(isRightCharacterWhiteSpace())
			{
				if(skipFollowingWhiteSpace) skipWhiteSpacesToTheRight();
			}
			else
			{
				//hit a wall - ie. move to end of word, 
				//and skip whitespace in that direction
				moveCaretToEndOfWord();
				
				if(skipFollowingWhiteSpace) skipWhiteSpacesToTheRight();
			}
			
			
		}
	
	}
	
	// Collapses whatever selection the helpers left behind to its end point.
	final MMTextRange textMarkerAtCaretLocationStart = textInput.getSelectedTextRange();
	
	final MMTextRange textMarkerAtCaretLocationEnd = textInput.textRangeFromPosition(textMarkerAtCaretLocationStart.end, textMarkerAtCaretLocationStart.end);

	textInput.setSelectedTextRange(textMarkerAtCaretLocationEnd);
}



/**
 * Collapses the caret to the selection start. If the caret is inside a word, it moves to the start
 * of that word. When skipFollowingWhiteSpace is set, it skips the whitespace to the left.
 */
protected void positionForLeftSideWordOperationAndSkipWhiteSpace(boolean skipFollowingWhiteSpace)
{

	//get into the right character location	
	final MMTextRange currentSelection = textInput.getSelectedTextRange();
	final MMTextRange flashRange = textInput.textRangeFromPosition(currentSelection.start, currentSelection.start);
	
	textInput.setSelectedTextRange(flashRange);
	
	//if we are in the middle of a word, go back to its beginning
	
	if(isLeftCharacterWhiteSpace() && isRightCharacterWhiteSpace())
	{
			if(skipFollowingWhiteSpace) skipWhiteSpacesToTheLeft();			
	}
	else
	{
		if(isLeftCharacterWhiteSpace() )
		{
			if(skipFollowingWhiteSpace) skipWhiteSpacesToTheLeft();
		}
		else 
		{
			//left character is not white space
			if(isRightCharacterWhiteSpace())
			{
				//do nothing as we are already in place
			}
			else
			{
				//need to move point to the beginning of the word
				moveCaretToBeginOfWord();
				if(skipFollowingWhiteSpace) skipWhiteSpacesToTheLeft();
			}
			
		}
	}  
	
	//RETURN THE ACTUAL TEXT MARKERS	
	
	
	final MMTextRange currentTextSelectionStart = textInput.getSelectedTextRange();
	final MMTextRange currentTextSelectionEnd = textInput.textRangeFromPosition(currentTextSelectionStart.start, currentTextSelectionStart.start);
	
	textInput.setSelectedTextRange(currentTextSelectionEnd);
	
}




/**
 * Text from the document start up to the selection start. Indices in it are document offsets
 * counted from the beginning.
 */
protected String leftContext()
{
	
	MMTextRange currentSelection = textInput.getSelectedTextRange();

    int startOfDocument = textInput.getBeginningOfDocument();
    
    int currentSelectionStart = currentSelection.start;
    
    
    MMTextRange r1 = textInput.textRangeFromPosition(startOfDocument, currentSelectionStart);
    
    return textInput.textInRange(r1);
}


/**
 * Text from the selection end to the document end. Indices in it are offsets relative to the
 * selection end.
 */
protected String rightContext()
{
	
	final int currentSelectionEnd = textInput.getSelectedTextRange().end;
		
    final int endOfDocument = textInput.getEndOfDocument();
    
    MMTextRange r1 = textInput.textRangeFromPosition(currentSelectionEnd, endOfDocument);

    return textInput.textInRange(r1);

}



/**
 * After the replacement, the caret is collapsed at the start of the old selection. The repeatable
 * command is cleared.
 */
protected void replaceSelectionWith(String new_value)
{
	//save current start of selection
	
	MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	int startPoint = currentSelection.start;
	
	textInput.replaceRange(textInput.getSelectedTextRange(), new_value);
	
	{
		//preserve original position
		textInput.setSelectedTextRange(textInput.textRangeFromPosition(startPoint, currentSelection.start));		
	}

	resetContext();
}


protected void deleteSelection()
{
	replaceSelectionWith("");
	resetContext();
}



protected void deselect()
{
	
	MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	int newPointLocation = currentSelection.end;
	
    MMTextRange newTextRange = textInput.textRangeFromPosition(newPointLocation, newPointLocation);
    
    textInput.setSelectedTextRange(newTextRange);
	
	resetContext();
}




protected void moveCaretToBeginOfDocument()
{
	int startOfDocument = textInput.getBeginningOfDocument();
	
	MMTextRange newTextRange = textInput.textRangeFromPosition(startOfDocument, startOfDocument);
	
	textInput.setSelectedTextRange(newTextRange);
	
	resetContext();
}


protected void moveCaretToEndOfDocument()
{
	int endOfDocument = textInput.getEndOfDocument();
	
	MMTextRange newTextRange = textInput.textRangeFromPosition(endOfDocument, endOfDocument);
	
	textInput.setSelectedTextRange(newTextRange);

	resetContext();
}




protected void selectAll()
{
	int startOfDocument = textInput.getBeginningOfDocument();
	int endOfDocument = textInput.getEndOfDocument();
	
	MMTextRange newTextRange = textInput.textRangeFromPosition(startOfDocument, endOfDocument);
	
	textInput.setSelectedTextRange(newTextRange);

	resetContext();
}




protected void deleteNextWords(int objectCount)
{

	
	// Positioning first means a caret in the middle of a word starts deleting after that word
	// rather than splitting it.
	positionForRightSideWordOperationAndSkipWhiteSpace(true) ;

	deleteNextCharacterSetSeperatedObject(whitespaceAndNewlineSet, objectCount);
	
	setContextScopeTo(MMEditingCommandScope.mmScopeWord, MMEditingCommandType.mmTypeDelete, MMEditingCommandDirection.mmDirectionNext, objectCount, null);

}


protected void deletePreviousWords(int objectCount)
{

	positionForLeftSideWordOperationAndSkipWhiteSpace(true);
	deletePreviousCharacterSetSeperatedObject(whitespaceAndNewlineSet, objectCount);
	
	setContextScopeTo(MMEditingCommandScope.mmScopeWord, MMEditingCommandType.mmTypeDelete, MMEditingCommandDirection.mmDirectionPrevious, objectCount, null);

	
}





/**
 * Selects objectCount words to the right, including the whitespace after each word. The count is
 * stored so that selectNext can repeat it.
 */
protected void selectNextWords(int objectCount)
{
	

	positionForRightSideWordOperationAndSkipWhiteSpace(true);
	
	//save current position
	int startCaretPosition = textInput.getSelectedTextRange().start;

	for(int i = 0; i < objectCount; i++)
	{
		
			moveCaretToEndOfWord();
			
			skipWhiteSpacesToTheRight();
	
	}


	//set the selection
	int endCaretPosition = textInput.getSelectedTextRange().end;

	textInput.setSelectedTextRange(textInput.textRangeFromPosition(startCaretPosition, endCaretPosition));

	setContextScopeTo(MMEditingCommandScope.mmScopeWord, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionNext, objectCount, null);

}


/**
 * Selects objectCount words to the left. The right edge stays at the positioned start point.
 */
protected void selectPreviousWords(int objectCount)
{

	int startCaretPosition;
	int endCaretPosition;

	//get into the right character location
	
	positionForLeftSideWordOperationAndSkipWhiteSpace(true);
	
	//select from next until previous word set
	endCaretPosition = textInput.getSelectedTextRange().end;
	
	for(int i = 0; i < objectCount; i++)
	{
	

			moveCaretToBeginOfWord();
			
			skipWhiteSpacesToTheLeft();
    }

	//set the selection
	startCaretPosition = textInput.getSelectedTextRange().start;
	
	textInput.setSelectedTextRange(textInput.textRangeFromPosition(startCaretPosition, endCaretPosition));
	
	setContextScopeTo(MMEditingCommandScope.mmScopeWord, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionPrevious, objectCount, null);

}





protected void moveCaretToBeginOfParagraph()
{
	//put us into a newline
	
	final MMTextRange currentSelection = textInput.getSelectedTextRange();
	final MMTextRange flashRange = textInput.textRangeFromPosition(currentSelection.start, currentSelection.start);

	textInput.setSelectedTextRange(flashRange);

	// When the caret sits between two line breaks, it is on an empty line. It first steps back
	// over the blank run, so that it lands in the preceding paragraph.
	if(isLeftCharacterLineBreak() && isRightLineBreak())
	{
		//neet to skip white space
		moveCaretLeftUntilItfalseLongerFindsCharacterSet(whitespaceAndNewlineSet);
		
	}
	moveCaretLeftUntilItFindsCharacterSet(newLineSet);

	resetContext();
}




protected void moveCaretToEndOfParagraph()
{
	

	//put us into a newline
	
	final MMTextRange currentSelection = textInput.getSelectedTextRange();
	final MMTextRange flashRange = textInput.textRangeFromPosition(currentSelection.end, currentSelection.end);

	textInput.setSelectedTextRange(flashRange);

	if(isLeftCharacterLineBreak() && isRightLineBreak())
	{
		//neet to skip white space
		moveCaretLeftUntilItfalseLongerFindsCharacterSet(whitespaceAndNewlineSet);
		
	}
	moveCaretRightUntilItFindsCharacterSet(newLineSet);

	
	resetContext();

}




/**
 * deleteSelection collapses the caret at the start of the deleted paragraph.
 */
protected void deleteCurrentParagraph()
{
	
	selectCurrentParagraph();
	
	deleteSelection();

	
}

protected void deleteNextParagraph()
{

	//delete the next paragraph, if there is one
	
	if(!hasNextParagraph())
	{
		return;
	}

	final MMTextRange previousSelection = textInput.getSelectedTextRange();
	
	//mark the essense of this paragraph
	selectCurrentParagraph();
	
	//marks the copy for a delete
	final MMTextRange deleteSelection = textInput.getSelectedTextRange();
	
	//Select next paragaph to establish the range of the complete delete
	selectNextParagraph();
	
	// If selecting the next paragraph did not move the end, there is no further paragraph. The
	// original selection is put back and nothing is deleted.
	if(textInput.getSelectedTextRange().end == deleteSelection.end)
	{
		textInput.setSelectedTextRange(previousSelection);
		return;

	}
	
	//remove all the right trailing whitespace so we do not accumate to much whitespace 
	//when deletings to the right adjacent paragraphs
	
	int startPoint = textInput.getSelectedTextRange().start;
	
	// Extends the deletion across the whitespace after the paragraph, so that blank lines do not
	// pile up.
	skipWhiteSpacesToTheRight();
	
	int endPoint = textInput.getSelectedTextRange().end;
	
	textInput.setSelectedTextRange(textInput.textRangeFromPosition(startPoint, endPoint));
	
	deleteSelection();       

	skipWhiteSpacesToTheLeft();
	
	
	setContextScopeTo(MMEditingCommandScope.mmScopeParagraph, MMEditingCommandType.mmTypeDelete, MMEditingCommandDirection.mmDirectionNext, 1, null);

}


protected void deletePreviousParagraph()
{
	if(!hasPreviousParagraph())
	{
		return;
	}

	final MMTextRange previousSelection = textInput.getSelectedTextRange();
	
	
	selectPreviousParagraph();
	
	// An unchanged start means there is no earlier paragraph to delete.
	if(textInput.getSelectedTextRange().start == previousSelection.start)
	{
		textInput.setSelectedTextRange(previousSelection);
		return;
	}
	
	//remove all the trailing whitespace so we do not accumate to much whitespace 
	//when deletings adjacent paragraphs
	
	int startPoint = textInput.getSelectedTextRange().start;
	
	skipWhiteSpacesToTheRight();
	
	int endPoint = textInput.getSelectedTextRange().end;
	
	textInput.setSelectedTextRange(textInput.textRangeFromPosition(startPoint, endPoint));
	
	deleteSelection();       

	skipWhiteSpacesToTheRight();
	
	setContextScopeTo(MMEditingCommandScope.mmScopeParagraph, MMEditingCommandType.mmTypeDelete, MMEditingCommandDirection.mmDirectionPrevious, 1, null);

}




/**
 * Both ends are found by caret moves, so the caret is moved several times here. The final
 * selection spans from the paragraph start to just before its line break.
 */
protected void selectCurrentParagraph()
{
	moveCaretToBeginOfParagraph();
	
	/*reset the point*/
	int beginPoint = textInput.getSelectedTextRange().start;
	
	moveCaretToEndOfParagraph();
	
	int endPoint = textInput.getSelectedTextRange().end;
	
	MMTextRange r1 = textInput.textRangeFromPosition(beginPoint, endPoint);
	
	/*reset the point*/
	textInput.setSelectedTextRange(r1);
	
	setContextScopeTo(MMEditingCommandScope.mmScopeParagraph, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionUnknown, 1, null);

}


protected void selectNextParagraph()
{   
	
	if(!hasNextParagraph()) 
	{
		return;
	}

	// Moves to the end of this paragraph and then past the blank lines, so that
	// selectCurrentParagraph runs inside the next paragraph.
	moveCaretToEndOfParagraph();

	skipWhiteSpacesToTheRight();
	
	selectCurrentParagraph();
	
	setContextScopeTo(MMEditingCommandScope.mmScopeParagraph, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionNext, 1, null);

}

protected void selectPreviousParagraph()
{


	if(!hasPreviousParagraph()) 
	{
		return;
	}

	moveCaretToBeginOfParagraph();

	skipWhiteSpacesToTheLeft();
	
	selectCurrentParagraph();
	
	setContextScopeTo(MMEditingCommandScope.mmScopeParagraph, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionPrevious, 1, null);

}


protected void moveCaretToBeginOfSentence()
{

	//reset the point
	int beginPoint = textInput.getSelectedTextRange().start;
	int endPoint = textInput.getSelectedTextRange().start;
	MMTextRange resetPoint = textInput.textRangeFromPosition(beginPoint, endPoint);
	textInput.setSelectedTextRange(resetPoint);

	//move to the left until begin of a sentence
	moveCaretLeftUntilItFindsCharacterSet(endOFSentenceSet);
	
	{
		// Only one abbreviation is stepped over here. For example, with "Dr. Lee" the search first
		// stops after "Dr."; "Dr." is then skipped and the terminator before it is used.
		String firstTok = wordToTheLeft();
		

		if(isAbbreviation(firstTok)) 
		{
			selectPreviousWords(1);
			
			//COLLAPSE THE SELECTION TO POINT
			textInput.setSelectedTextRange(textInput.textRangeFromPosition(textInput.getSelectedTextRange().start, textInput.getSelectedTextRange().start));
			
			//continue to support the abbreviations
			moveCaretLeftUntilItFindsCharacterSet(endOFSentenceSet);
			
			firstTok = wordToTheLeft();
			
		}
	}
	

	
	// Places the caret on the first non-blank character of the sentence rather than on the space
	// after the terminator.
	skipWhiteSpacesToTheRight();

	resetContext();

}

protected void moveCaretToEndOfSentence()
{

	

	//is already end of a sentence ?
	if(textInput.getSelectedTextRange().start != textInput.getBeginningOfDocument() && isLeftCharacterEndOfSentence())
	{
		/* nothing to be done */
		return;
	}

	//otherwise move to the right until end of a sentence  
	moveCaretRightUntilItFindsCharacterSet(endOFSentenceSet);
	
	// Moves to the end of the token holding the terminator so that wordToTheLeft returns the
	// whole token, for example "b.i.d.". The loop repeats while that token is an abbreviation
	// and the document goes on.
	moveCaretToEndOfWord();
	
	String firstTok = wordToTheLeft();
	
	while(isAbbreviation(firstTok) && textInput.getSelectedTextRange().end < textInput.getEndOfDocument())
	{
		moveCaretRightUntilItFindsCharacterSet(endOFSentenceSet);
		
		moveCaretToEndOfWord();
		
		firstTok = wordToTheLeft();

	}
	

	resetContext();

}

protected void selectCurrentSentence()
{
	//based on point in a sentence produce the beging and end point of the sentence

    moveCaretToBeginOfSentence();
    
    int beginPoint = textInput.getSelectedTextRange().start;
    
    //There are extra circumstances where we should advance a character past a sentence begin
    //so we can get a better notion of an end sentence when we advance to its beginning
    
    if(isLeftBeginingOfDocument())
    {
     	//do nothing go to end of sentence
     }
    else if(isLeftCharacterEndOfSentence() && !isRightCharacterWhiteSpace()) 
    {
        //GO ONE FURTHER - TO MAKE SURE WE ARE IN 
        moveCaretToRight(1);
    }
    
    
    
    
    moveCaretToEndOfSentence();
    
    int endPoint = textInput.getSelectedTextRange().end;
    
    MMTextRange selectionRange = textInput.textRangeFromPosition(beginPoint, endPoint);
    
    textInput.setSelectedTextRange(selectionRange);

	setContextScopeTo(MMEditingCommandScope.mmScopeSentence, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionUnknown, 1, null);

}



protected void selectNextSentence()
{  

    if(!hasNextSentence()) 
    {
        return;
    }

    int endPoint = textInput.getSelectedTextRange().end;
    MMTextRange r1 = textInput.textRangeFromPosition(endPoint, endPoint);

    textInput.setSelectedTextRange(r1); 

    // Moves to the end of the current sentence and past the whitespace after it, so that
    // selectCurrentSentence works on the following sentence.
    moveCaretToEndOfSentence();
       
    skipWhiteSpacesToTheRight();

    selectCurrentSentence();

	setContextScopeTo(MMEditingCommandScope.mmScopeSentence, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionNext, 1, null);

}

protected void selectPreviousSentence()
{
	if(!hasPreviousSentence()) 
	{
		return;
	}
	

	int beginPoint = textInput.getSelectedTextRange().start;

	MMTextRange r1 = textInput.textRangeFromPosition(beginPoint, beginPoint);

	//COLLAPSE THE SELECTION TO ITS START
	textInput.setSelectedTextRange(r1);
    
	

	moveCaretToBeginOfSentence();
	
	skipWhiteSpacesToTheLeft();
	
	// After skipping the whitespace back to the previous terminator, one more step puts the caret
	// inside the previous sentence.
	moveCaretToLeft(1);
	
	selectCurrentSentence();

	setContextScopeTo(MMEditingCommandScope.mmScopeSentence, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionPrevious, 1, null);
}




protected void previousField()
{
	previousField(true, false );
}


/**
 * Selects the nearest "[...]" field to the left, brackets included. If none is found, it retries
 * once from the document end, which wraps around. directionRight is set only on that retry.
 */
protected void previousField(boolean tryAleternative, boolean directionRight)
{
	if(directionRight)
	{
		moveCaretToEndOfDocument();
	}


	String lc = leftContext();

	//find the last brakcet to the left )
	int bracketPos = lc.lastIndexOf("]");
	
	if(bracketPos < 0)
	{
		//we did not find a search character, swith directions once
		if(tryAleternative)
		{
			previousField(false, true);
		}
		return;
	}

	//chop off the trailing part of the string to refresh the search
	String tmpString = lc.substring(0, bracketPos);

	//find the last preceding [ field
	int lastBracket = tmpString.lastIndexOf("[");
	
	if(lastBracket < 0)
	{
		//we did not find a search character, swith directions once
		if(tryAleternative)
		{
			previousField(false, true);
		}
		return;
	}

	//we now have the last two marks
		
	MMTextRange flashRange = textInput.getSelectedTextRange();
	flashRange.end = flashRange.start;

	//IF FIRST FOUND IS FURTHER THAT PULL IN CONTEXT, EXPAND THE DOCUMENT
	if(flashRange.start > (bracketPos + RTF_HACK_MAGIC_OFFSET )) 
	{
			//CLEARLY THE API CALLS IS NOT DESIGNED TO GET A LOCATOR VERY FAR
					
			int endOfDocument = textInput.getEndOfDocument();
					
			int newFlashPoint = bracketPos + (RTF_HACK_MAGIC_OFFSET - 1);
					
			if(newFlashPoint > endOfDocument) newFlashPoint = endOfDocument;
					
			
			flashRange.start = newFlashPoint;
			flashRange.end = newFlashPoint;
		
	}

	textInput.setSelectedTextRange(flashRange);

	moveCaretLeftUntilItFindsCharacterSet("]");
	MMTextRange textRangeAtPreviousBrack = textInput.getSelectedTextRange();

	moveCaretLeftUntilItFindsCharacterSet("[");
	MMTextRange textRangeAtEnd = textInput.getSelectedTextRange();

	// Moves the start back one character so that the selection includes "[". For example, "[" at
	// 40 and "]" at 45 give the range 40..46.
	textRangeAtEnd.start = textRangeAtEnd.end - 1;
	textRangeAtEnd.end = textRangeAtPreviousBrack.end;
		
	textInput.setSelectedTextRange(textRangeAtEnd);

}

protected void nextField() 
{
	nextField(true, false);

}

/**
 * Selects the nearest "[...]" field to the right, brackets included. If none is found, it retries
 * once from the document start. When that retry also fails, the caret goes to the document end.
 */
protected void nextField(boolean tryAleternative, boolean directionLeft) {

	if (directionLeft) {
		moveCaretToBeginOfDocument();
	}

	int flashRangeStart = textInput.getSelectedTextRange().end;

	String rc = rightContext();

	// find the first bracket to the right [
	int bracketPos = rc.indexOf("[");

	if (bracketPos < 0) {
		// we did not find a search character, swith directions once
		if (tryAleternative) {
			nextField(false, true);
		} else {
			moveCaretToEndOfDocument();
		}
		return;
	}

	// chop off the leading part of the string to refresh the search
	String tmpString = rc.substring(bracketPos);

	// find the following ] of the field
	int lastBracket = tmpString.indexOf("]");

	if (lastBracket < 0) {
		// we did not find a search character, swith directions once
		if (tryAleternative) {
			nextField(false, true);
		} else {
			moveCaretToEndOfDocument();
		}
		
		return;
	}

	// we now have the last two marks

	MMTextRange flashRange = textInput.getSelectedTextRange();
	flashRange.start = flashRange.end;

	// IF FIRST FOUND IS FURTHER THAT PULL IN CONTEXT, EXPAND THE DOCUMENT
	if ((flashRange.start + RTF_HACK_MAGIC_OFFSET) < bracketPos) {
		// CLEARLY THE API CALLS IS NOT DESIGNED TO GET A LOCATOR VERY FAR

		int endOfDocument = textInput.getEndOfDocument();

		int newFlashPoint = bracketPos - (RTF_HACK_MAGIC_OFFSET - 1);

		if (newFlashPoint > endOfDocument)
			newFlashPoint = endOfDocument;

		flashRange.start = newFlashPoint;
		flashRange.end = newFlashPoint;

	}

	textInput.setSelectedTextRange(flashRange);

	moveCaretRightUntilItFindsCharacterSet("[");
	MMTextRange textRangeAtNextBrack = textInput.getSelectedTextRange();

	moveCaretRightUntilItFindsCharacterSet("]");
	MMTextRange textRangeAtEnd = textInput.getSelectedTextRange();

	// Adds one so that the closing "]" in front of the caret is inside the selection.
	textRangeAtNextBrack.end = textRangeAtEnd.end + 1 ;

	textInput.setSelectedTextRange(textRangeAtNextBrack);
}





/**
 * Restores the original range after replacing the text, so that the changed text remains selected.
 */
protected void lowercaseSelection()
{
	
	MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	String selText = textInput.textInRange(currentSelection);
	
	replaceSelectionWith(selText.toLowerCase());        

	resetContext();

	textInput.setSelectedTextRange(currentSelection);
	
	
}


protected void lowercaseNextWords(int objectCount)
{

	// Restores the caller's selection, so that the case change does not move the caret.
	MMTextRange currentSelection = textInput.getSelectedTextRange();

	selectNextWords(objectCount);

	lowercaseSelection();

	textInput.setSelectedTextRange(currentSelection);
}


protected void lowercasePreviousWords(int objectCount)
{

	MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	selectPreviousWords(objectCount);

	lowercaseSelection();

	textInput.setSelectedTextRange(currentSelection);
}
			


protected void uppercaseSelection()
{
	
	MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	String selText = textInput.textInRange(currentSelection);
	
	replaceSelectionWith(selText.toUpperCase());        

	resetContext();

	textInput.setSelectedTextRange(currentSelection);
	
	
}


protected void uppercaseNextWords(int objectCount)
{

	MMTextRange currentSelection = textInput.getSelectedTextRange();

	selectNextWords(objectCount);

	uppercaseSelection();

	textInput.setSelectedTextRange(currentSelection);
}



protected void uppercasePreviousWords(int objectCount)
{

	MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	selectPreviousWords(objectCount);

	uppercaseSelection();

	textInput.setSelectedTextRange(currentSelection);
}




protected void toggleCase()
{
	
	String selText = textInput.textInRange(textInput.getSelectedTextRange());
	
	// Text with no lowercase letters, including text with no letters at all, is lowercased.
	// Everything else is uppercased.
	if(selText.equals(selText.toUpperCase()))
	{
		lowercaseSelection();
	}
	else
	{
		uppercaseSelection();
    }
}



protected void deleteCurrentSentence()
{
	// Extends the deletion across the whitespace after the sentence, so that the next sentence
	// moves up without a double space.
	selectCurrentSentence();
	
	int startPoint = textInput.getSelectedTextRange().start;
	
	skipWhiteSpacesToTheRight();
	
	int endPoint = textInput.getSelectedTextRange().end;
	
	textInput.setSelectedTextRange(textInput.textRangeFromPosition(startPoint, endPoint));
	
	deleteSelection();       

	setContextScopeTo(MMEditingCommandScope.mmScopeSentence, MMEditingCommandType.mmTypeDelete, MMEditingCommandDirection.mmDirectionUnknown, 1, null);

}


protected void deleteNextSentence()
{

    if(!hasNextSentence()) 
    {
        return;
    }

                
    final MMTextRange previousSelection = textInput.getSelectedTextRange();

    MMTextRange deleteSelection;

    //highligh the current sentence first
    selectCurrentSentence();
    
    //mark whet we intend to delete, get the range
    deleteSelection = textInput.getSelectedTextRange();

    //now extend outwards to the right
    selectNextSentence();
    
    //test if we could extent the delete range to a neibour sentence ?
    if(textInput.getSelectedTextRange().end == deleteSelection.end)
    {
        //the end point of deletion range was not moved to the right
        //put the selection back
        textInput.setSelectedTextRange(previousSelection);

        return;
    }


    {
        //remove all the right trailing whitespace so we do not accumate to much whitespace 
        //when deletings to the right adjacent paragraphs
        
        int startPoint = textInput.getSelectedTextRange().start;
        
        skipWhiteSpacesToTheRight();
        
        int endPoint = textInput.getSelectedTextRange().end;
        
        textInput.setSelectedTextRange(textInput.textRangeFromPosition(startPoint, endPoint));
        
        deleteSelection();       
    
        skipWhiteSpacesToTheLeft();
        

    }

    //set current location to the previous location
    {
        // The caller's original range is restored after the deletion.
        textInput.setSelectedTextRange(previousSelection);
    }



    setContextScopeTo(MMEditingCommandScope.mmScopeSentence, MMEditingCommandType.mmTypeDelete, MMEditingCommandDirection.mmDirectionNext, 1, null);



}


protected void deletePreviousSentence()
{

    if(!hasPreviousSentence()) 
    {
        return;
    }
                
    final MMTextRange previousSelection = textInput.getSelectedTextRange();

    MMTextRange deleteSelection;

    //highligh the current sentence first
    selectCurrentSentence();

    //mark whet we intend to delete, get the range
    deleteSelection = textInput.getSelectedTextRange();
        
    //now extend outwards to the left
    selectPreviousSentence();

    //test if we could extent the delete range to a neibour sentence ?
    if(textInput.getSelectedTextRange().start == deleteSelection.start)
    {

        //the start point of deletion range was not moved to the left
        //put the selection back
        textInput.setSelectedTextRange(previousSelection);
        
        return;
    }
    else
    {
        //remove all the right trailing whitespace so we do not accumate to much whitespace 
        //when deletings adjacent sentences
        
        int startPoint = textInput.getSelectedTextRange().start;
        
        skipWhiteSpacesToTheRight();
        
        int endPoint = textInput.getSelectedTextRange().end;
        
        textInput.setSelectedTextRange(textInput.textRangeFromPosition(startPoint, endPoint));
        
        deleteSelection();       
    
        skipWhiteSpacesToTheRight();
        


        setContextScopeTo(MMEditingCommandScope.mmScopeSentence, MMEditingCommandType.mmTypeDelete, MMEditingCommandDirection.mmDirectionPrevious, 1, null);

    }


}


/**
 * Uses selectText to find the text. An unchanged selection means it was not found, and the caret
 * stays where it was.
 */
protected void moveCaretToBeginOfText(String text)
{
	MMTextRange currentSelection = textInput.getSelectedTextRange();

	selectText(text);

	if(textInput.getSelectedTextRange().equals(currentSelection))
	{
		//text was not found
		return;
	}

	int targetPosition = textInput.getSelectedTextRange().start;

	MMTextRange newSelection = textInput.textRangeFromPosition(targetPosition, textInput.getSelectedTextRange().start);

	textInput.setSelectedTextRange(newSelection);
	
	resetContext();
}



protected void moveCaretToEndOfText(String text)
{

	MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	selectText(text);
	
	if(textInput.getSelectedTextRange().equals(currentSelection))
	{
		//text was not found
		return;
	}
	
	int targetPosition = textInput.getSelectedTextRange().end;
	
	MMTextRange newSelection = textInput.textRangeFromPosition(targetPosition, textInput.getSelectedTextRange().end);
	
	textInput.setSelectedTextRange(newSelection);
	
	resetContext();
}


/**
 * Case-insensitive search. It first looks to the right of the current word. If the text is not
 * there, it takes the first match from the document start, which wraps around. If there is no
 * match anywhere, the original selection is restored.
 */
protected void selectText(String text)
{
	MMTextRange currentSelection = textInput.getSelectedTextRange();
	

	String leftContext;
	String rightContext;

	//If we are in end of document - select next - CausEs US TO celect to the beginning of document
	if(textInput.getSelectedTextRange().end >= textInput.getEndOfDocument())
	{
		moveCaretToBeginOfDocument();
	}

	/*otherwise, skip current word
	selectText (for right scope, should skip the current word)*/
	
	//get into the right character location
	
	
	positionForRightSideWordOperationAndSkipWhiteSpace(false);
	

	rightContext = rightContext().toLowerCase();
	leftContext = leftContext().toLowerCase();


	if(rightContext.length() == 0)
	{
		moveCaretToBeginOfDocument();
		rightContext = rightContext.toLowerCase();
		leftContext = leftContext.toLowerCase();
	}
	

	

	if(rightContext.contains(text.toLowerCase()))
	{
		int rightPos = rightContext.indexOf(text.toLowerCase());
		
		int startPosition = textInput.positionFromPosition(textInput.getSelectedTextRange().end, rightPos);

		int endPosition = textInput.positionFromPosition(textInput.getSelectedTextRange().end, rightPos + text.length());
		
		textInput.setSelectedTextRange(textInput.textRangeFromPosition(startPosition, endPosition));
	}
	else
	{
		//we are selected left
		if(leftContext.contains(text.toLowerCase()))
		{
			int leftPos = leftContext.indexOf(text.toLowerCase());

			int startPosition = textInput.positionFromPosition(textInput.getBeginningOfDocument(), leftPos);
			
			int endPosition = textInput.positionFromPosition(textInput.getBeginningOfDocument(), leftPos + text.length());
			
			textInput.setSelectedTextRange(textInput.textRangeFromPosition(startPosition, endPosition));
		}
		else
		{
			textInput.setSelectedTextRange(currentSelection);
		}
	}
	
	
	setContextScopeTo(MMEditingCommandScope.mmScopeTextArea, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionNext, 1, text);
}





/**
 * Looks for the last match to the left first. If there is none, it wraps to the last match on the
 * right. If neither is found, the original selection is kept.
 */
protected void selectPreviousText(String text)
{
	
	MMTextRange currentSelection = textInput.getSelectedTextRange();
	
	String leftContext;
	String rightContext;
	
	//If we are at the beginning of document - select previous - CausEs US TO celect from the end of document
	if(textInput.getSelectedTextRange().end == textInput.getBeginningOfDocument())
	{
		moveCaretToEndOfDocument();
	}
	
	//get into the right character location
	
	positionForLeftSideWordOperationAndSkipWhiteSpace(false);
	
	rightContext = rightContext().toLowerCase();
	leftContext = leftContext().toLowerCase();

	if(leftContext.length() == 0)
	{
		moveCaretToEndOfDocument();
		rightContext = rightContext().toLowerCase();
		leftContext = leftContext().toLowerCase();
	}

			
	if(leftContext.contains(text.toLowerCase()))
	{
		int leftPos = leftContext.lastIndexOf(text.toLowerCase());
		int startPosition = textInput.positionFromPosition(textInput.getBeginningOfDocument(), leftPos);
		int endPosition = textInput.positionFromPosition(textInput.getBeginningOfDocument(), leftPos + text.length());
		
		textInput.setSelectedTextRange(textInput.textRangeFromPosition(startPosition, endPosition));
	}
	else
	{
		if(rightContext.contains(text.toLowerCase()))
		{
			//wrap around to the right side
			int rightPos = rightContext.lastIndexOf(text.toLowerCase());
			
			int startPosition = textInput.positionFromPosition(textInput.getSelectedTextRange().end, rightPos);
			
			int endPosition = textInput.positionFromPosition(textInput.getSelectedTextRange().end, rightPos + text.length());
			
			textInput.setSelectedTextRange(textInput.textRangeFromPosition(startPosition, endPosition));
		}
		else
		{
			textInput.setSelectedTextRange(currentSelection);
		}
	}

	
	// Records the direction as next, so a repeat through selectNext continues forward.
	setContextScopeTo(MMEditingCommandScope.mmScopeTextArea, MMEditingCommandType.mmTypeSelect, MMEditingCommandDirection.mmDirectionNext, 1, text);
}



/**
 * Repeats the last select command forward (paragraph, words, text or sentence).
 */

protected void selectNext()
{
			
		// Only a prior select command is repeated. Delete and unknown command types do nothing.
		// Either stored direction repeats forward.
		switch(contextType)
		{
		
			case mmTypeSelect:
				switch(contextScope)
				{
					case mmScopeParagraph:
						switch(contextDirection)
						{
							case mmDirectionNext:
							case mmDirectionPrevious:
								selectNextParagraph();
								break;	
						}
						
						break;
						
					case mmScopeWord:
						switch(contextDirection)
						{
							case mmDirectionNext:
							case mmDirectionPrevious:
								selectNextWords(contextNumToken);
								break;	
						}
			
						break;
					
					
					case mmScopeTextArea:
						switch(contextDirection)
						{
							case mmDirectionNext:
							case mmDirectionPrevious:
								selectText(contextTextArea);
								break;	
						}
				    
						break;

					case mmScopeSentence:
						switch(contextDirection)
						{
							case mmDirectionNext:
							case mmDirectionPrevious:
								selectNextSentence();
								break;	
						}
						
				}
				
		
		}

    
}



/**
 * Repeats the last select command backward. Only select commands act, with the stored word count
 * or text reused.
 */
protected void selectPrev()
{
    
	switch(contextType) {
		
	case mmTypeSelect:
		
		switch(contextScope) {
		
		case mmScopeParagraph:
			
			switch(contextDirection) {
			case mmDirectionNext:
			case mmDirectionPrevious:
				selectPreviousParagraph();
				break;
			}
			break;
		case mmScopeWord:		
			switch(contextDirection) {
			case mmDirectionNext:
			case mmDirectionPrevious:	
				selectPreviousWords(contextNumToken);                       
				break;
			}
			break;
		case mmScopeTextArea:
			switch(contextDirection)
			{
				case mmDirectionNext:
				case mmDirectionPrevious:
					selectPreviousText(contextTextArea);                       
					break;
			}
			break;
		case mmScopeSentence:
			switch(contextDirection)
			{
				case mmDirectionNext:
				case mmDirectionPrevious:
					selectPreviousSentence();                       
					break;
			}
			break;
		}           
	}
	
	
	}
	

}
