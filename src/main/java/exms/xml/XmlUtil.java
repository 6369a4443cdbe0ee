package exms.xml;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtil {

    /**
     * 엘리멘트 값 조회
     * @param doc document 노드
     * @param xpath 엘러멘트 Path (XmlNode/md@mode 형태)
     * @return 조회된 값
     * @exception Exception
     */
    public static String getValue(XMLDocument doc, String xpath) throws Exception{
        return getValue(doc, xpath, 0);
    }

    /**
     * 엘리멘트 값 조회
     * @param doc document 노드
     * @param xpath 엘러멘트 Path (XmlNode/md@mode 형태)
     * @param depth 동일한 Depth를 가진 동일한 계층이 있는 경우 0은 최상위(첫번째)계층
     * @return 조회된 값
     * @exception Exception
     */
    public static String getValue(XMLDocument doc, String xpath, int depth) throws Exception{

        //Attribute가 아닌경우 getNodeValue  Attribute가 있는경우 getAttrValue
        if(xpath.indexOf("@")==-1){
            return getNodeValue(doc, xpath, depth);
        } else {
            // Splits at the first '@'. For example, "XmlNode/md@mode" reads attribute "mode" from
            // the nodes matched by "XmlNode/md".
            return getAttrValue(doc,
                            xpath.substring(0,xpath.indexOf("@")),
                            xpath.substring(xpath.indexOf("@")+1,xpath.length()),
                            depth);
        }
    }

    /**
     * Node Value 가져오기
     */
    public static String getNodeValue(XMLDocument doc, String xpath, int mcnt) throws Exception {
        try{
            XMLElement rootNode = (XMLElement) doc.getDocumentElement();
            // The path is evaluated relative to the root element, not the document node.
            NodeList nodelist = doc.selectNodes(xpath, rootNode);

            // Returns "" when no node matches at index mcnt or the node has no children. If the
            // first child is an element, DOM gives a null value, so the caller gets null rather
            // than "".
            return nodelist.item(mcnt).getFirstChild().getNodeValue();
        }catch(NullPointerException e){
            return "";
        }
    }

    /**
     * Attribute Value 가져오기
     */
    public static String getAttrValue(XMLDocument doc, String xpath, String attr, int mcnt) throws Exception {
        try{
            XMLElement rootNode = (XMLElement) doc.getDocumentElement();
            NodeList nodeList = doc.selectNodes(xpath, rootNode);
            Element node = (Element) nodeList.item(mcnt);

            // By DOM rules getAttribute yields "" when the attribute is absent, so absent and
            // empty look the same.
            return node.getAttribute(attr);
        }catch(NullPointerException e){
            return "";
        }
    }

    /**
     * 엘리멘트 값 삽입
     * @param doc document 노드
     * @param xpath 엘러멘트 Path (XmlNode/md@mode 형태)
     * @param value 삽입할 값
     * @exception Exception
     */
    public static void putValue(XMLDocument doc, String xpath, String value) throws Exception{
        putValue(doc, xpath, value, 0);
    }

    /**
     * 엘리멘트 값 삽입
     * @param doc document 노드
     * @param xpath 엘러멘트 Path (XmlNode/md@mode 형태)
     * @param value 삽입할 값
     * @param depth 동일한 Depth를 가진 동일한 계층이 있는 경우 0은 최상위(첫번째)계층
     * @exception Exception
     */
    public static void putValue(XMLDocument doc, String xpath, String value, int depth) throws Exception{

        //Attribute가 아닌경우 putNodeValue  Attribute가 있는경우 putAttrValue
        if(xpath.indexOf("@")==-1){
            putNodeValue(doc, xpath, value, depth);
        } else {
            putAttrValue(doc,
                            xpath.substring(0,xpath.indexOf("@")),
                            xpath.substring(xpath.indexOf("@")+1,xpath.length()),
                            value,
                            depth);
        }
    }

    /**
     * Node Value 삽입
     */
    public static void putNodeValue(XMLDocument doc, String xpath, String value, int mcnt) throws Exception {

        //Node Value가 없는 경우 AppendChile를 사용한다.
        // A first child that is an element gives null, and is kept like an empty node.
        String nodeValue = getNodeValue(doc, xpath, mcnt);
        if(nodeValue == null || "".equals(nodeValue)){
            XMLElement rootNode = (XMLElement) doc.getDocumentElement();
            NodeList nodeList = doc.selectNodes(xpath, rootNode);

            Node nodeTmp = nodeList.item(mcnt);
            nodeTmp.appendChild(doc.createTextNode(value));

        //Node Value가 이미 존재하는 경우 Replace 방식으로 Value를 넣어준다.
        } else {
            UpdateNodeValue(doc, xpath, value, mcnt);
        }
    }

    /**
     * Node Value Update 하기
     */
    public static void UpdateNodeValue(XMLDocument doc, String xpath, String value, int mcnt) throws Exception {

        XMLElement rootNode = (XMLElement) doc.getDocumentElement();
        // Only this path is trimmed; the other methods pass it as given.
        NodeList nodeList = doc.selectNodes(xpath.trim(), rootNode);

        NodeList nodeList_child = nodeList.item(mcnt).getChildNodes();
        // Only the first child is replaced; any later children stay in place.
        nodeList.item(mcnt).replaceChild(doc.createTextNode(value), nodeList_child.item(0));

    }

    /**
     * Attribute Value 삽입
     */
    private static void putAttrValue(XMLDocument doc, String xpath, String attr, String value, int mcnt) throws Exception {
        XMLElement rootNode = (XMLElement) doc.getDocumentElement();
        NodeList nodeList = doc.selectNodes(xpath, rootNode);
        Element element = (Element) nodeList.item(mcnt);
        element.setAttribute(attr, value);
    }

    // 트리의 경로를 파라미터로 받아서, 해당 노드의 마지막 자식 노드를 클론해서, 해당 노드에 붙인다.
    public static void doCopy(XMLDocument doc, String sXpath)throws Exception{

        XMLElement rootNode = (XMLElement) doc.getDocumentElement();
        NodeList nodeList = doc.selectNodes(sXpath, rootNode);

        Node nodeTmp = nodeList.item(0);

        // Skips trailing text nodes, such as indentation whitespace, back to the last element.
        Node last = nodeTmp.getLastChild();
        while (last.getNodeType() != Node.ELEMENT_NODE) {
            last = last.getPreviousSibling();
        }
        Element element = (Element) last.cloneNode(true);

        // selectSingleNode picks the first match, the same node as item(0) above.
        doc.selectSingleNode(sXpath, rootNode).appendChild(element);
    }

}
