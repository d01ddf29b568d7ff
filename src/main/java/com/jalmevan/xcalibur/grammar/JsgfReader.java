package com.jalmevan.xcalibur.grammar;

import com.jalmevan.xcalibur.base.StringReader;

import java.io.IOException;
import java.io.PushbackReader;
import java.util.ArrayList;
import java.util.List;

import javax.speech.recognition.GrammarException;

/**
 * Reads JSGF text token by token: the header, the grammar name and, for the engine's body parser,
 * the tokens of the body. A token is a word, a quoted token ("..."), a rule name (<...>), a tag
 * ({...}), a weight (/.../) or one of the characters ; = | ( ) [ ] * +. Comments are skipped; the
 * documentation comment (slash, two stars ... star, slash) before a statement is kept for that statement. Lines count
 * from the given start line and characters from 1; both give the position of the last token read.
 */
public class JsgfReader {
    /**
     * Characters that are a token on their own.
     */
    private static final String SINGLE = ";=|()[]*+";

    /**
     * Characters that end a word token. Those not in SINGLE open a delimited token, and a grammar
     * name may not start with any of them.
     */
    private static final String SPECIAL = SINGLE + "<>{}\"/";

    private final PushbackReader in_;

    private int line_;

    /**
     * The column of the next character to read, counted from 1.
     */
    private int char_ = 1;

    private int tokenLine_;

    private int tokenChar_ = 1;

    /**
     * True at the start and after each ";" token. The pending doc comment moves to lastDocComment_
     * only then.
     */
    private boolean statementStart_ = true;

    private String pendingDocComment_ = null;

    private String lastDocComment_ = null;

    public JsgfReader(StringReader in, int startLine) {
        // A pushback of one character is enough, because a character is always unread right after
        // it is read.
        in_ = new PushbackReader(in, 1);
        line_ = startLine;
        tokenLine_ = startLine;
    }

    /**
     * Reads "#JSGF version [encoding [locale]];" and gives its fields; none, and nothing read,
     * when the text does not start with a header.
     */
    public String[] readHeader() throws IOException, GrammarException {
        int c = skipSpace();
        if (c != '#') {
            // At the end of the text there is nothing to unread. c is never '\n' here, because
            // skipSpace passed over whitespace, so only the column needs undoing.
            if (c >= 0) {
                in_.unread(c);
                char_--;
            }
            return new String[0];
        }
        // '#' is not in SPECIAL, so nextToken reads "#JSGF" as one word.
        in_.unread(c);
        char_--;
        if (!"#JSGF".equals(nextToken()))
            throw new GrammarException("JSGF header expected");
        List<String> fields = new ArrayList<>();
        // Every token up to ";" is a field. For example, "#JSGF V1.0 UTF-8 en;" gives {"V1.0",
        // "UTF-8", "en"}. Running out of text first throws.
        for (String t = nextToken(); !";".equals(t); t = nextToken()) {
            if (t == null)
                throw new GrammarException("';' expected at the end of the JSGF header");
            fields.add(t);
        }
        return fields.toArray(new String[0]);
    }

    /**
     * Reads "grammar name;" and gives the name.
     */
    public String readGrammarName() throws IOException, GrammarException {
        String t = nextToken();
        if (!"grammar".equals(t))
            throw new GrammarException("'grammar' expected, found " + describe(t));
        String name = nextToken();
        // This rejects rule names, tags, quoted tokens, weights and single-character tokens such
        // as ";" where the name should be.
        if (name == null || SPECIAL.indexOf(name.charAt(0)) >= 0)
            throw new GrammarException("grammar name expected, found " + describe(name));
        t = nextToken();
        if (!";".equals(t))
            throw new GrammarException("';' expected after the grammar name, found " + describe(t));
        return name;
    }

    /**
     * The next token, null at the end of the text.
     */
    public String nextToken() throws IOException, GrammarException {
        int c = skipSpace();
        // skipSpace has already stored any doc comment before this token. A doc comment found in
        // the middle of a statement stays pending and goes to the next statement.
        if (statementStart_) {
            lastDocComment_ = pendingDocComment_;
            pendingDocComment_ = null;
        }
        if (c < 0)
            return null;
        // skipSpace has already consumed and counted this first character.
        StringBuilder t = new StringBuilder().append((char) c);
        if (c == '<')
            readUntil(t, '>', "rule name");
        else if (c == '{')
            readUntil(t, '}', "tag");
        else if (c == '"')
            readUntil(t, '"', "quoted token");
        else if (c == '/')
            readUntil(t, '/', "weight");
        else if (SINGLE.indexOf(c) < 0) {
            // This reads without read(), so line_ is untouched. That holds because any whitespace,
            // including '\n', ends the word and is pushed back uncounted.
            while ((c = in_.read()) >= 0 && !Character.isWhitespace(c) && SPECIAL.indexOf(c) < 0) {
                t.append((char) c);
                char_++;
            }
            if (c >= 0)
                in_.unread(c);
        }
        // A quoted ";" arrives with its quotes, so only a bare ";" ends a statement.
        statementStart_ = t.toString().equals(";");
        return t.toString();
    }

    /**
     * The documentation comment before the statement being read, null if it has none.
     */
    public String getLastDocComment() {
        return lastDocComment_;
    }

    public int getLineNumber() {
        return tokenLine_;
    }

    public int getLineCharacter() {
        return tokenChar_;
    }

    /**
     * Lines count only at '\n': "\r\n" is one line, and a lone '\r' only moves the column.
     */
    private int read() throws IOException {
        int c = in_.read();
        if (c == '\n') {
            line_++;
            char_ = 1;
        } else if (c >= 0) {
            char_++;
        }
        return c;
    }

    /**
     * The character is pushed back, so the line and column counters are not changed.
     */
    private int peek() throws IOException {
        int c = in_.read();
        if (c >= 0)
            in_.unread(c);
        return c;
    }

    /**
     * Skips white space and comments and gives the first character of the next token, -1 at the
     * end; a documentation comment is kept for the next statement.
     */
    private int skipSpace() throws IOException, GrammarException {
        while (true) {
            int c = read();
            if (c >= 0 && Character.isWhitespace(c))
                continue;
            tokenLine_ = line_;
            // This is the position of the character just read, which is the first character of the
            // token.
            tokenChar_ = char_ - 1;
            // Both peeks see the same character, because each one pushes it back.
            if (c != '/' || (peek() != '/' && peek() != '*'))
                return c;
            if (read() == '/') {
                // The line comment runs to '\n' or the end of the text. The '\n' is consumed and
                // counted.
                while ((c = read()) >= 0 && c != '\n')
                    ;
                continue;
            }
            StringBuilder comment = new StringBuilder();
            for (int p = 0; true; p = c) {
                if ((c = read()) < 0)
                    throw new GrammarException("unterminated comment");
                comment.append((char) c);
                if (p == '*' && c == '/')
                    break;
            }
            // comment holds the text after "/*" up to and with "*/"
            if (comment.length() > 3 && comment.charAt(0) == '*')
                pendingDocComment_ = comment.substring(1, comment.length() - 2).trim();
        }
    }

    private void readUntil(StringBuilder t, char end, String what) throws IOException, GrammarException {
        for (int c = read(); c != end; c = read()) {
            // Only tags may span lines; a '\n' in the other kinds throws.
            if (c < 0 || (c == '\n' && end != '}'))
                throw new GrammarException("unterminated " + what);
            t.append((char) c);
            // A backslash keeps itself and the next character, even if that is the end character
            // or a '\n'. For example, "a\"b" stays one quoted token. Rule names have no escapes.
            if (c == '\\' && end != '>') {
                if ((c = read()) < 0)
                    throw new GrammarException("unterminated " + what);
                t.append((char) c);
            }
        }
        // The token keeps both delimiters, for example "<digit>" or "{tag}".
        t.append(end);
    }

    private static String describe(String token) {
        return (token == null) ? "end of text" : "'" + token + "'";
    }
}
