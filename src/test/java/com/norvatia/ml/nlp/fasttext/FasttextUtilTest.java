/*
 * Checks FasttextUtil's text cleaning, first end to end and then one step at a time, by pairing
 * raw ticket-like input with the exact string expected.
 */
package com.norvatia.ml.nlp.fasttext;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvatia.ml.wrapper.exception.MLException;

import org.junit.jupiter.api.Test;

class FasttextUtilTest {

	@Test
	void cleanContentDropsNoiseAndStopWords() throws MLException {
		final String ticket = "<p>Hello&nbsp;World</p><br>Visit http://example.com/x now, mail me@example.com on 12 May! Price $50 #tag_name the\nnext line";
		// Tags, entities, the link, the address, numbers, $ and stop words such as "the" and "on"
		// all vanish, and the underscore splits tag_name into two words.
		assertEquals("hello world visit now, mail may price tag name next line", FasttextUtil.cleanContent(ticket));
		// Two hundred repeats make 1000 characters, and the result comes back cut to 512.
		assertEquals(512, FasttextUtil.cleanContent("word ".repeat(200)).length());
	}

	@Test
	void cleaningStepsKeepWhatTheyDoNotTarget() {
		assertEquals("see or write now", FasttextUtil.destructivePreprocessing("see http://x.io or write a.b@c.de now"));
		assertEquals("a < b> x", FasttextUtil.removeHtmlNoise("<p>a &lt;b&gt;</p><td>x</td>").replaceAll("\\s+", " ").trim());
		assertEquals("a b c d 5 x y e mail ok, fine.", FasttextUtil.processSpecialChars("a__b ''c'' \"\"d\"\" $5 {x}(y) e-mail! ok, fine."));
	}
}
