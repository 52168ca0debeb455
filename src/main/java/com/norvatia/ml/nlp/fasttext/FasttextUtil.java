/*
 * Normalizes free text before training or querying. cleanContent chains newline flattening,
 * removal of URLs, digits, emails and phone-like runs, HTML stripping, punctuation replacement,
 * stop-word removal on lower-case text and truncation to 512 characters. processText joins the
 * values for a model type's keys and optionally cleans them.
 */
package com.norvatia.ml.nlp.fasttext;

import com.norvatia.ml.nlp.util.NLPUtils;
import com.norvatia.ml.wrapper.exception.MLException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.jsoup.safety.Whitelist;

public class FasttextUtil {

	private static final int	MAX_SEQ_LEN	= 512;
	/**
	 * Alternation of single punctuation characters, each replaced by a space. '.', ',', '?' and
	 * '@' are not in it, so they survive.
	 */
	private static final String	PUNCT		= "\\{|\\}|\\[|\\]|\\(|\\)|;|:|`|~|!|#|\\$|%|\\^|&|\\*|-|_|=|\\+|\\<|\\>|\"|'|\\\\|\\/|\\|";

	public static String cleanContent(final String inputText) throws MLException {
		String cleanText = inputText;
		// replace next line characters
		cleanText = cleanText.replaceAll("\n+", " ");
		// replace noises
		cleanText = destructivePreprocessing(cleanText);
		// remove HTML tags
		cleanText = removeHtmlNoise(cleanText);
		// replace special characters
		cleanText = processSpecialChars(cleanText);
		// remove stopwords; the list is lower-case, so the text is lower-cased to match it
		cleanText = NLPUtils.removeStopWords(cleanText.toLowerCase());
		// truncate string
		if (cleanText.length() > MAX_SEQ_LEN) {
			// The cut counts characters after stop-word removal and may split a word. The trim
			// then drops edge spaces.
			cleanText = cleanText.substring(0, MAX_SEQ_LEN);
		}
		return cleanText.trim();
	}

	public static String destructivePreprocessing(final String inputText) {
		String cleanText = inputText;
		// replace noises
		cleanText = NLPUtils.normalizeText(cleanText);
		cleanText = cleanText.replaceAll("http.*? ", "");
		// Digits go before the email and phone patterns run, so those patterns see text with no
		// digits.
		cleanText = cleanText.replaceAll("\\d+", "");
		cleanText = cleanText.replaceAll("[A-Za-z0-9.]*@[A-Za-z0-9.]*? ", "");
		cleanText = cleanText.replaceAll("\\s+[\\d\\(\\)+]+[- \\(\\)]*?[\\d\\(\\)]+", " ");
		cleanText = cleanText.replaceAll("\\s+", " ");
		return cleanText;
	}

	public static String removeHtmlNoise(final String html) {
		String cleanHtml = html;
		// Entities become characters padded with a space, so "&lt;b&gt;" becomes "< b> " and is
		// not read as a tag. "&nbsp;" is replaced before "&nbsp" so no stray ";" is left.
		// Semicolons left after "&#39", "&amp" and "&quot" are later replaced by PUNCT.
		if (cleanHtml != null) {
			cleanHtml = cleanHtml.replaceAll("&lt;", "< ");
			cleanHtml = cleanHtml.replaceAll("&gt;", "> ");
			cleanHtml = cleanHtml.replaceAll("&nbsp;", " ");
			cleanHtml = cleanHtml.replaceAll("&nbsp", " ");
			cleanHtml = cleanHtml.replaceAll("&#39", "' ");
			cleanHtml = cleanHtml.replaceAll("&amp", "& ");
			cleanHtml = cleanHtml.replaceAll("&quot", "\"");
			cleanHtml = cleanHtml.replaceAll("</*td>", " ");
		}

		// The first pass keeps only br and p so pretty-printing puts them on separate lines. The
		// second drops every tag and keeps those line breaks. Entities are then unescaped,
		// non-ASCII characters removed and " \n" shortened to "\n".
		final String prettyPrintedBodyFragment = Jsoup.clean(cleanHtml, "", Whitelist.none().addTags("br", "p"),
				new Document.OutputSettings().prettyPrint(true));
		final String text = Jsoup.clean(prettyPrintedBodyFragment, "", Whitelist.none(), new Document.OutputSettings().prettyPrint(false));
		return Parser.unescapeEntities(text, false).replaceAll("[^\\x00-\\x7f]", "").replaceAll(" \n", "\n");

	}

	public static String processSpecialChars(final String text) {
		String cleanText = text;
		// replace one or more '_' with single whitespace
		cleanText = cleanText.replaceAll("_{1,}", " ");
		// replace one or more apostrophes with single apostrophe
		cleanText = cleanText.replaceAll("'{1,}", "'");
		// replace one or more double quotes with single double quote
		cleanText = cleanText.replaceAll("\"{1,}", "\"");
		// replace all currency symbols
		cleanText = cleanText.replaceAll("\\p{Sc}", " ");
		// replace all other punctuation symbols
		cleanText = cleanText.replaceAll(PUNCT, " ");
		// Collapses the spaces the replacements leave, so "a--b" becomes "a  b" and then "a b".
		cleanText = cleanText.replaceAll("\\s+", " ");
		return cleanText;
	}

	/**
	 * Each key's value is prefixed with a space, so keys [subject, description] give " Subj Desc".
	 * A missing key throws, rethrown as MLException. Without cleaning, the result is only
	 * lower-cased and keeps its leading space.
	 */
	public static String processText(final JSONObject data, final FasttextConstants.FTModelType ftModelType, final boolean cleanText) throws MLException {

		String content = "";

		final List<String> keys = ftModelType.getKeys();

		try {
			for(String key : keys){
				content += " " + data.getString(key);
			}
		} catch (final JSONException e) {
			throw new MLException("keys "+keys+" are not present!", e);
		}

		if (cleanText) {
			content = cleanContent(content);
		}
		return content.toLowerCase();

	}

}
