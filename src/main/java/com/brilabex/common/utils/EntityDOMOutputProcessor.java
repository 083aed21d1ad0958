package com.brilabex.common.utils;

import org.jdom2.output.support.AbstractDOMOutputProcessor;

/**
 * Turns JDOM documents into DOM documents for XMLUtilities; the text handling (e.g. trimming the
 * line breaks around formatted CDATA) follows the Format it is given.
 */
public class EntityDOMOutputProcessor extends AbstractDOMOutputProcessor {
}
