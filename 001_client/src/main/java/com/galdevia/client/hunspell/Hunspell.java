package com.galdevia.client.hunspell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.store.ByteBuffersDirectory;

/**
 * Hunspell spell checking for SpellChecker. The work is done by the pure-Java Hunspell of Apache
 * Lucene (lucene-analysis-common), which reads the same .aff/.dic dictionary files.
 */
public class Hunspell {
	
	private static Hunspell instance = null;
	
	/**
	 * Loaded dictionaries by base file name, so each dictionary is read only once.
	 */
	private Map<String, Dictionary> dictionaries = new HashMap<String, Dictionary>();
	
	private Hunspell() {
	}
	
	/**
	 * Returns the one instance. libDir is the folder of a native Hunspell library; the Java
	 * implementation needs none, so it is not read.
	 */
	public static synchronized Hunspell getInstance(String libDir) {
		if (instance == null)
			instance = new Hunspell();
		return instance;
	}
	
	/**
	 * Loads baseFileName + ".aff" and baseFileName + ".dic", e.g. ".../dictionaries/en_US" reads
	 * en_US.aff and en_US.dic. Throws FileNotFoundException if either file is missing and
	 * UnsupportedEncodingException if the character set named in the .aff file is not supported.
	 */
	public synchronized Dictionary getDictionary(String baseFileName) throws FileNotFoundException, UnsupportedEncodingException {
		Dictionary dictionary = dictionaries.get(baseFileName);
		if (dictionary == null) {
			dictionary = new Dictionary(baseFileName);
			dictionaries.put(baseFileName, dictionary);
		}
		return dictionary;
	}
	
	/**
	 * One loaded dictionary.
	 */
	public class Dictionary {
		
		private final org.apache.lucene.analysis.hunspell.Hunspell hunspell;
		
		Dictionary(String baseFileName) throws FileNotFoundException, UnsupportedEncodingException {
			File affFile = new File(baseFileName + ".aff");
			File dicFile = new File(baseFileName + ".dic");
			
			// FileInputStream throws FileNotFoundException for a missing file.
			try (InputStream affix = new FileInputStream(affFile);
					InputStream words = new FileInputStream(dicFile)) {
				org.apache.lucene.analysis.hunspell.Dictionary dictionary =
						new org.apache.lucene.analysis.hunspell.Dictionary(new ByteBuffersDirectory(), "hunspell", affix, words);
				hunspell = new org.apache.lucene.analysis.hunspell.Hunspell(dictionary);
				
			} catch (FileNotFoundException | UnsupportedEncodingException e) {
				throw e;
			} catch (UnsupportedCharsetException | IllegalCharsetNameException e) {
				throw new UnsupportedEncodingException(e.getMessage());
			} catch (IOException | ParseException e) {
				throw new IllegalStateException("Failed to read dictionary " + baseFileName, e);
			}
		}
		
		/**
		 * True if the word is not in the dictionary.
		 */
		public boolean misspelled(String word) {
			return !hunspell.spell(word);
		}
		
		/**
		 * Spelling suggestions for the word, best first; empty if there are none.
		 */
		public List<String> suggest(String word) {
			return hunspell.suggest(word);
		}
	}
}
