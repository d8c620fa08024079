/*
 * Parses an XML string with SAX and builds a model object from the attributes of each recognised
 * element: networks, nodes, states, case groups, cases, case relations and lexicon words.
 * Cross-references are integer ids looked up with findByID at the moment the referring element is
 * read, so a lookup can only see objects built from earlier elements. The constructor prepares the
 * parser once, readXML drives the parse, startElement dispatches on the tag name, and endDocument
 * initialises and trains the networks once the last element is done. The domain and annotator
 * given to the constructor decide which networks and cases are kept.
 */
package remoteAccess;

import asl.expression.term.Domain;

import document.Annotator;
import document.Document;

import function.classifier.conceptmodel.BNCase;
import function.classifier.conceptmodel.BNCaseGroup;
import function.classifier.conceptmodel.BNCaseRelation;
import function.classifier.conceptmodel.BNLite;
import function.classifier.conceptmodel.BNNode;
import function.classifier.conceptmodel.BNState;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import knowledge.KnowledgeBase;
import knowledge.ontology.TypeConstant;
import knowledge.ontology.TypeRelSent;

import lexicon.Lexicon;
import lexicon.Word;

import onyx.Onyx;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import utilities.StrUtils;
import utilities.VUtils;

public class OnyxXMLReader extends DefaultHandler {

	Domain		domain		= null;
	Annotator	annotator	= null;
	SAXParser	saxParser	= null;

	public OnyxXMLReader(Domain domain, Annotator annotator) {
		this.domain = domain;
		this.annotator = annotator;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Do not resolve external entities or DTDs from incoming XML.
		try {
			// The three calls share one try, so if the factory rejects one feature, the exception
			// is printed, the features after it are left unset, and the parser is still created
			// below.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If parser creation fails, the exception is printed and saxParser stays null, so the
		// parse call in readXML then fails inside readXML's own catch.
		try {
			saxParser = factory.newSAXParser();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String remoteRequest(String request) {
		return WriteXML.respondToRemoteRequest(request);
	}

	public void readXML(String xml) {
		StringBuffer sb = new StringBuffer(xml);
		try {
			// The string is encoded as UTF-8 bytes so the parser reads a byte stream. Any
			// exception, including a NumberFormatException from a bad id attribute in a create
			// method, ends the parse here and is printed, while objects built from earlier
			// elements remain in place.
			ByteArrayInputStream bis = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
			saxParser.parse(bis, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void startElement(String uri, String sname, String qname, Attributes attrs) {
        if ("state".equals(qname)) {
        	createState(attrs);
        }
		else if ("node".equals(qname)) {
			createNode(attrs);
		}
        else if ("net".equals(qname)) {
        	createBNLite(attrs);
        }
        else if ("template".equals(qname)) {
        	createBNCase(attrs);
        }
        else if ("case".equals(qname)) {
        	createCaseGroup(attrs);
        }
        else if ("caserelation".equals(qname)) {
        	createCaseRelation(attrs);
        }
		else if ("word".equals(qname)) {
			createWord(attrs);
		}
    }
	
	/**
	 * Finishes the networks read as the KB loaders do: states and nodes initialized, stubs
	 * linked, one-to-one concepts found and the networks trained.
	 */
	@Override
	public void endDocument() {
		// Each node's states are initialised before its network initialises its nodes, and this is
		// done for every network before linking and training starts.
		for (BNLite bnlite : BNLite.allBNLites) {
			for (BNNode node : bnlite.getNodes())
				node.initializeStates();
			bnlite.initializeNodes();
		}
		// Linking and training runs a single time, after every network is initialised, not once
		// per network.
		BNLite.linkAndTrainAll(Onyx.ONYX);
	}

	/**
	 * Attributes may arrive in any order. Ids left unset stay -1 and the name stays null. The
	 * network is resolved by id while the loop runs, so it is null if no network with that id was
	 * built earlier.
	 */
	void createNode(Attributes attrs) {
		if (attrs != null) {
			int id = -1;
			String name = null;
			BNLite network = null;
			int parentid = -1;
			int offset = -1;
			int sourceid = -1;
			BNNode node = null;
			for (int i=0; i<attrs.getLength(); i++) {
				String qname = attrs.getQName(i);
				String value = attrs.getValue(i);
				if ("id".equals(qname)) {
					id = Integer.parseInt(value);
				} else if ("name".equals(qname)) {
					name = value;
				} else if ("network".equals(qname)) {
					int netid = Integer.parseInt(value);
					network = BNLite.findByID(netid);
				} else if ("parent".equals(qname)) {
					parentid = Integer.parseInt(value);
				} else if ("offset".equals(qname)) {
					offset = Integer.parseInt(value);
				} else if ("source".equals(qname)) {
					sourceid = Integer.parseInt(value);
				}
			}
			try {
				// A node whose constructor throws is printed and skipped, so it is never added to
				// KnowledgeBase.KB.remoteNodes.
				node = new BNNode(Onyx.ONYX,network,id,name,parentid,offset,sourceid);
				KnowledgeBase.KB.remoteNodes = VUtils.add(KnowledgeBase.KB.remoteNodes, node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The synonyms attribute is split on commas. The state is built even when there is no node
	 * attribute or no node with that id, in which case node is null.
	 */
	void createState(Attributes attrs) {
		if (attrs != null) {
			int id = -1;
			String name = null;
			int nodeid = -1;
			BNNode node = null;
			int offset = -1;
			Vector synonyms = null;
			for (int i=0; i<attrs.getLength(); i++) {
				String qname = attrs.getQName(i);
				String value = attrs.getValue(i);
				if ("id".equals(qname)) {
					id = Integer.parseInt(value);
				} else if ("name".equals(qname)) {
					name = value;
				} else if ("node".equals(qname)) {
					nodeid = Integer.parseInt(value);
					node = BNNode.findByID(nodeid);
				} else if ("offset".equals(qname)) {
					offset = Integer.parseInt(value);
				} else if ("synonyms".equals(qname)) {
					synonyms = StrUtils.stringList(value,',');
				}
			}
			new BNState(node, id, name, offset, synonyms);
		}
	}

	/**
	 * The type is resolved by name, and the network is built only when domain.sameDomain accepts
	 * it. Networks from other domains are dropped, so later lookups of their ids by nodes or cases
	 * do not find them.
	 */
	void createBNLite(Attributes attrs) {
		if (attrs != null) {
			int id = -1;
			String name = null;
			TypeConstant type = null;
			for (int i=0; i<attrs.getLength(); i++) {
				String qname = attrs.getQName(i);
				String value = attrs.getValue(i);
				if ("id".equals(qname)) {
					id = Integer.parseInt(value);
				} else if ("name".equals(qname)) {
					name = value;
				} else if ("type".equals(qname)) {
					type = TypeConstant.findByName(value);
				}
			}
			if (domain.sameDomain(type)) {
				try {
					new BNLite(Onyx.ONYX,id,name,type,annotator);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The states attribute is resolved against whatever bnlite holds when the loop reaches it. For
	 * example, if "states" comes before "network" in the attribute list, gatherStatesFromIDString
	 * receives null.
	 */
	void createBNCase(Attributes attrs) {
		if (attrs != null) {
			int id = -1;
			BNLite bnlite = null;
			BNCaseGroup group = null;
			Vector states = null;
			int offset = -1;
			int textstart = -1;
			int textend = -1;
			for (int i=0; i<attrs.getLength(); i++) {
				String qname = attrs.getQName(i);
				String value = attrs.getValue(i);
				if ("id".equals(qname)) {
					id = Integer.parseInt(value);
				} else if ("network".equals(qname)) {
					int netid = Integer.parseInt(value);
					bnlite = BNLite.findByID(netid);
				} else if ("case".equals(qname)) {
					int groupid = Integer.parseInt(value);
					group = BNCaseGroup.findByID(groupid);
				} else if ("states".equals(qname)) {
					states = BNState.gatherStatesFromIDString(bnlite, value);
				} else if ("offset".equals(qname)) {
					offset = Integer.parseInt(value);
				} else if ("textstart".equals(qname)) {
					textstart = Integer.parseInt(value);
				} else if ("textend".equals(qname)) {
					textend = Integer.parseInt(value);
				}
			}
			if (group != null) {
				// A case is kept if the reader has no annotator filter, its filter is "all", the
				// group has no annotator, or the two annotators are equal. For example, a reader
				// built for annotator A skips the cases of a group that belongs to annotator B.
				// Cases whose group id is not found are dropped.
				if (annotator == null || annotator.isAll() || group.annotator == null || group.annotator.equals(annotator)) {
					new BNCase(bnlite,id,group,states,offset,textstart,textend,false);
				}
			}
		}
	}

	void createCaseGroup(Attributes attrs) {
		if (attrs != null) {
			int id = -1;
			// This local annotator is the group's own annotator, taken from the attribute, and
			// hides the reader's filter field inside this method.
			Annotator annotator = null;
			Document document = null;
			int textstart = -1;
			int textend = -1;
			String comment = null;
			for (int i=0; i<attrs.getLength(); i++) {
				String qname = attrs.getQName(i);
				String value = attrs.getValue(i);
				if ("id".equals(qname)) {
					id = Integer.parseInt(value);
				} else if ("annotator".equals(qname)) {
					int aid = Integer.parseInt(value);
					annotator = Annotator.findByID(aid);
				} else if ("document".equals(qname)) {
					int did = Integer.parseInt(value);
					document = Document.findByID(did);
				} else if ("textstart".equals(qname)) {
					textstart = Integer.parseInt(value);
				} else if ("textend".equals(qname)) {
					textend = Integer.parseInt(value);
				} else if ("comment".equals(qname)) {
					comment = value;
				}
			}
			// A group needs a known annotator, a known document and a non-negative textstart.
			// textend is passed on unchecked.
			if (annotator != null && document != null && textstart >= 0) {
				new BNCaseGroup(id,annotator,document,textstart,textend,comment);
			}
		}
	}

	void createCaseRelation(Attributes attrs) {
		if (attrs != null) {
			int id = -1;
			BNCaseGroup group = null;
			BNCase subject = null;
			BNCase modifier = null;
			TypeRelSent typerelsent = null;
			for (int i=0; i<attrs.getLength(); i++) {
				String qname = attrs.getQName(i);
				String value = attrs.getValue(i);
				if ("id".equals(qname)) {
					id = Integer.parseInt(value);
				} else if ("case".equals(qname)) {
					int gid = Integer.parseInt(value);
					group = BNCaseGroup.findByID(gid);
				} else if ("subject".equals(qname)) {
					int sid = Integer.parseInt(value);
					subject = BNCase.findByID(sid);
				} else if ("modifier".equals(qname)) {
					int mid = Integer.parseInt(value);
					modifier = BNCase.findByID(mid);
				} else if ("typerelation".equals(qname)) {
					// The packed type-relation string is unpacked, and its first three parts
					// select the relation sentence.
					Vector parts = BNCaseRelation.unpackTypeRelationString(value);
					typerelsent = TypeRelSent.getSentence((String)parts.elementAt(0), (String)parts.elementAt(1), (String)parts.elementAt(2));
				}
			}
			// A relation needs its group and relation type. Subject and modifier may be null when
			// their ids are missing or not yet built.
			if (group != null && typerelsent != null) {
				new BNCaseRelation(id,group,typerelsent,subject,modifier);
			}
		}
	}

	/**
	 * Each list attribute is split on commas. A Word is built for Lexicon.currentLexicon on every
	 * "word" element, even when the word or base attribute is missing and stays null.
	 */
	void createWord(Attributes attrs) {
		if (attrs != null) {
			String word = null;
			String base = null;
			Vector partsOfSpeech = null;
			Vector formTypes = null;
			Vector formValues = null;
			Vector variants = null;
			Vector spellingVariants = null;
			for (int i=0; i<attrs.getLength(); i++) {
				String qname = attrs.getQName(i);
				String value = attrs.getValue(i);
				if ("word".equals(qname)) {
					word = value;
				} else if ("base".equals(qname)) {
					base = value;
				} else if ("parts-of-speech".equals(qname)) {
					partsOfSpeech = StrUtils.stringList(value, ',');
				} else if ("form-types".equals(qname)) {
					formTypes = StrUtils.stringList(value, ',');
				} else if ("form-values".equals(qname)) {
					formValues = StrUtils.stringList(value, ',');
				} else if ("variants".equals(qname)) {
					variants = StrUtils.stringList(value, ',');
				} else if ("spelling-variants".equals(qname)) {
					spellingVariants = StrUtils.stringList(value, ',');
				}
			}
			new Word(Lexicon.currentLexicon, word, base, partsOfSpeech, formTypes, formValues, variants, spellingVariants);
		}
	}
}
