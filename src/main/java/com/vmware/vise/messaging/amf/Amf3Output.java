/*
 * Extends the BlazeDS AMF3 writer. It wraps each enum passed to writeObject in an EnumWrapper
 * before writing, so Amf3Input can restore the enum on the other side. It also overrides
 * documentToString, which turns a DOM node into XML text. appendNode walks the tree recursively
 * and appends into one shared StringBuilder, handling eight node types; any other type is logged
 * and contributes no text.
 */
package com.vmware.vise.messaging.amf;

import flex.messaging.io.SerializationContext;

import java.io.IOException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class Amf3Output extends flex.messaging.io.amf.Amf3Output {

   private static final Log _logger = LogFactory.getLog(Amf3Output.class);

   public Amf3Output(SerializationContext context) {
      super(context);
   }

   @Override
   public void writeObject(Object obj) throws IOException {
      if (obj instanceof Enum) {
         obj = new EnumWrapper((Enum<?>) obj);
      }
      super.writeObject(obj);
   }

   protected String documentToString(Object value) throws IOException {
      StringBuilder sb = new StringBuilder();
      // The value must be a DOM Node; any other object fails this cast with ClassCastException.
      appendNode(sb, (Node) value);
      return sb.toString();
   }

   /*
    * Appends the XML text of the given node and its children to the builder.
    */
   private void appendNode(StringBuilder sb, Node node) {
      switch (node.getNodeType()) {
         case Node.CDATA_SECTION_NODE:
            CDATASection cdataSection = (CDATASection) node;
            // CDATA content is appended unescaped, as CDATA requires.
            sb.append("<![CDATA[").append(cdataSection.getData())
               .append("]]>");
            break;
         case Node.COMMENT_NODE:
            Comment comment = (Comment) node;
            sb.append("<!--").append(comment.getData()).append("-->");
            break;
         case Node.DOCUMENT_NODE:
            Document document = (Document) node;
            // The document node writes no markup of its own and no XML declaration; only its
            // children, in order, are written.
            Node child = document.getFirstChild();
            while (child != null) {
               appendNode(sb, child);
               child = child.getNextSibling();
            }
            break;
         case Node.DOCUMENT_TYPE_NODE:
            DocumentType documentType = (DocumentType) node;
            // Only the doctype name is written; public and system identifiers and any internal
            // subset are dropped.
            sb.append("<!DOCTYPE ").append(documentType.getName()).append(">");
            break;
         case Node.ELEMENT_NODE:
            Element element = (Element) node;
            sb.append("<").append(element.getTagName());
            NamedNodeMap attrs = element.getAttributes();
            for (int i = 0, length = attrs.getLength(); i < length; i++) {
               Node attr = attrs.item(i);
               // Attribute values are escaped, so a&"b becomes a&amp;&quot;b; attribute names are
               // written as they are.
               sb.append(" ").append(attr.getNodeName()).append("=\"")
                  .append(StringEscapeUtils.escapeXml(attr.getNodeValue()))
                  .append("\"");
            }
            Node c = element.getFirstChild();
            // An element with no children becomes self-closing, so an empty <a> is written as <a/>
            // rather than <a></a>.
            if (c != null) {
               sb.append(">");
               while (c != null) {
                  appendNode(sb, c);
                  c = c.getNextSibling();
               }
               sb.append("</").append(element.getTagName()).append(">");
            } else {
               sb.append("/>");
            }
            break;
         case Node.ENTITY_REFERENCE_NODE:
            // The entity reference is written by name and its replacement content is not expanded.
            sb.append("&").append(node.getNodeName()).append(";");
            break;
         case Node.PROCESSING_INSTRUCTION_NODE:
            ProcessingInstruction processingInstruction =
               (ProcessingInstruction) node;
            sb.append("<?").append(processingInstruction.getTarget())
               .append(" ").append(processingInstruction.getData())
               .append("?>");
            break;
         case Node.TEXT_NODE:
            Text text = (Text) node;
            String data = text.getData();
            // Null or empty text adds nothing; other text is escaped, so < becomes &lt;.
            if ((data != null) && (data.length() != 0)) {
               sb.append(StringEscapeUtils.escapeXml(data));
            }
            break;
         default:
            // Unsupported node types are skipped after logging, and the rest of the tree is still
            // written.
            _logger.error("Invalid node: " + node.getClass().getName());
            break;
      }
   }
}
