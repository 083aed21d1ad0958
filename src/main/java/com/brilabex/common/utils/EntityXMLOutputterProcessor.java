package com.brilabex.common.utils;

import org.jdom2.output.support.AbstractXMLOutputProcessor;

/**
 * Writes JDOM documents as text for XMLUtilities' formatted output, following the Format of the
 * XMLOutputter it is set on.
 */
public class EntityXMLOutputterProcessor extends AbstractXMLOutputProcessor {
}
