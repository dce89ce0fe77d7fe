/*
 * Holds six fixed tables of escaped glyph strings that callers pick from by array index. Each
 * glyphPairs entry is the same-index glyphs entry followed by one shared trailing character.
 */
package cn.ralvitor.ecalendar.tools.almanac;

public class AlmanacIcons {
	/**
	 * Twelve entries. Index i equals glyphs[i] plus the common second character, so the two tables
	 * must be edited together to stay aligned.
	 */
	public static final String[] glyphPairs = {
		"\ue687\ue685", "\ue69f\ue685", "\ue69a\ue685", "\ue68d\ue685", "\ue690\ue685",
		"\ue695\ue685", "\ue698\ue685", "\ue6ad\ue685", "\ue6a4\ue685", "\ue68b\ue685", "\ue6b2\ue685",
		"\ue6a7\ue685"
	};
	public static final String[] glyphs = {
		"\ue687", "\ue69f", "\ue69a", "\ue68d", "\ue690", "\ue695", "\ue698", "\ue6ad",
		"\ue6a4", "\ue68b", "\ue6b2", "\ue6a7"
	};
	/**
	 * Thirty two-character entries, laid out as three runs of ten, each run mostly sharing its
	 * leading character.
	 */
	public static final String[] glyphCombos = {
		"\ue6b0\ue694", "\ue6b0\ue69f", "\ue6b0\ue69a", "\ue6b0\ue68d", "\ue6b0\ue690",
		"\ue6b0\ue695", "\ue6b0\ue698", "\ue6b0\ue6ad", "\ue6b0\ue6a4", "\ue6b0\ue68b", "\ue68b\ue694",
		"\ue68b\ue69f", "\ue68b\ue69a", "\ue68b\ue68d", "\ue68b\ue690", "\ue68b\ue695", "\ue68b\ue698",
		"\ue68b\ue6ad", "\ue68b\ue6a4", "\ue69f\ue68b", "\ue6ac\ue694", "\ue6ac\ue69f", "\ue6ac\ue69a",
		"\ue6ac\ue68d", "\ue6ac\ue690", "\ue6ac\ue695", "\ue6ac\ue698", "\ue6ac\ue6ad", "\ue6ac\ue6a4",
		"\ue69a\ue68b"
	};


	/**
	 * Ten entries, unlike the twelve-entry tables around it, so indexes valid there can overflow
	 * here.
	 */
	public static final String[] glyphSetD = {
		"\ue6bf", "\ue6c0", "\ue6c1", "\ue6c4", "\ue6c3", "\ue6c2", "\ue6bd", "\ue6aa",
		"\ue6be", "\ue6c5"
	};

	public static final String[] glyphSetE = {
		"\ue6b3", "\ue6b4", "\ue6b5", "\ue6b6", "\ue6b7", "\ue6b8", "\ue6b9", "\ue6ba",
		"\ue6bb", "\ue6bc", "\ue6a9", "\ue6ab"
	};
	
	public static final String[] glyphSetF = {
		"\ue803", "\ue801", "\ue802", "\ue800", "\ue804", "\ue805", "\ue806", "\ue807",
		"\ue808", "\ue811", "\ue809", "\ue810"
	};
	
}
