package knowledge.ontology;

import asl.expression.form.sentence.GraphEdge;
import asl.expression.term.ObjConstant;

import function.classifier.ClassifierTree;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import utilities.VUtils;

/**
 * A path of TypeRelSents that joins one type to another through the ontology, e.g. caries to
 * tooth-location by (has-location condition location). A sentence applies to a type when the type
 * is equal to or subsumed by the sentence's subject (followed forward) or modifier (followed
 * backward); its other end is the next type of the path.
 */
public class TypePath
{
	public Vector<TypeRelSent> sentences = null;  // the sentences, in order from the first type
	public Vector<TypeConstant> types = null;     // first type, the types between, last type
	public Vector<Boolean> forward = null;        // per sentence: true when types[i] is its subject

	// length of the longest path getTypePaths(t1, t2) looks for
	public static int maxPathLength = 3;
	// "termID:termID:maxLength" -> Vector of paths (empty when none)
	static Hashtable<String, Vector<TypePath>> pathHash = null;

	public TypePath(TypeConstant start)
	{
		types = VUtils.listify(start);
	}

	TypePath extend(TypeRelSent rs, boolean isforward, TypeConstant next)
	{
		TypePath path = new TypePath(types.firstElement());
		path.types = new Vector(types);
		path.types.add(next);
		path.sentences = (sentences != null ? new Vector(sentences) : new Vector(0));
		path.sentences.add(rs);
		path.forward = (forward != null ? new Vector(forward) : new Vector(0));
		path.forward.add(isforward);
		return path;
	}

	public static void initialize()
	{
		pathHash = new Hashtable();
	}

	public static Vector getTypePaths(TypeConstant t1, TypeConstant t2)
	{
		return getTypePaths(t1, t2, maxPathLength);
	}

	/**
	 * All paths of at most maxLength sentences from t1 to t2 that pass no type twice and have a
	 * single root (the sentences followed backward come before those followed forward), shortest
	 * first; null when there is none.
	 */
	public static Vector getTypePaths(TypeConstant t1, TypeConstant t2, int maxLength)
	{
		if (t1 == null || t2 == null)
			return null;
		String key = t1.getTermID() + ":" + t2.getTermID() + ":" + maxLength;
		Vector<TypePath> found = (pathHash != null ? pathHash.get(key) : null);
		if (found == null)
		{
			found = new Vector(0);
			Vector<TypePath> current = VUtils.listify(new TypePath(t1));
			for (int length = 1; length <= maxLength && current != null; length++)
			{
				Vector<TypePath> next = null;
				for (TypePath path : current)
				{
					TypeConstant last = path.types.lastElement();
					for (TypeRelSent rs : getApplicableSentences(last))
						for (int direction = 0; direction < 2; direction++)
						{
							boolean isforward = (direction == 0);
							TypeConstant from = (TypeConstant) (isforward ? rs.getSubject() : rs.getModifier());
							TypeConstant to = (TypeConstant) (isforward ? rs.getModifier() : rs.getSubject());
							// a backward sentence after a forward one would give the type two
							// subjects, and the path no single root
							if (!last.isEqualOrSubsumedBy(from)
								|| (!isforward && path.forward != null && path.forward.lastElement()))
								continue;
							if (t2.isEqualOrSubsumedBy(to))
								found.add(path.extend(rs, isforward, t2));
							else if (!path.types.contains(to))
								next = VUtils.add(next, path.extend(rs, isforward, to));
						}
				}
				current = next;
			}
			if (pathHash != null)
				pathHash.put(key, found);
		}
		return (found.isEmpty() ? null : found);
	}

	/**
	 * The sentences of the type and of the types that subsume it.
	 */
	static Vector<TypeRelSent> getApplicableSentences(TypeConstant type)
	{
		Vector<TypeRelSent> sentences = new Vector(0);
		Vector unifiables = (type.unifiableTypes != null ? type.unifiableTypes : VUtils.listify(type));
		for (Enumeration e = unifiables.elements(); e.hasMoreElements(); )
		{
			TypeConstant tc = (TypeConstant) e.nextElement();
			if (tc.relations != null)
				for (Object o : tc.relations)
					if (o instanceof TypeRelSent && !sentences.contains(o))
						sentences.add((TypeRelSent) o);
		}
		return sentences;
	}

	/**
	 * Joins tree1 (of the path's first type) and tree2 (of its last type) into one tree: each
	 * sentence becomes a GraphEdge from its subject's tree to its modifier's tree, the types between
	 * are filled by underspecified instances, and the tree that is no sentence's modifier becomes
	 * the root. Null when the path has no single root or a tree can't be made.
	 */
	public ClassifierTree unifyTrees(ClassifierTree tree1, ClassifierTree tree2)
	{
		int n = sentences.size();
		int root = -1;
		for (int i = 0; i <= n; i++)
		{
			boolean incoming = (i > 0 && forward.elementAt(i - 1)) || (i < n && !forward.elementAt(i));
			if (!incoming)
			{
				if (root >= 0)
					return null;
				root = i;
			}
		}
		if (root < 0)
			return null;
		ClassifierTree[] nodes = new ClassifierTree[n + 1];
		nodes[0] = tree1;
		nodes[n] = tree2;
		for (int i = 1; i < n; i++)
		{
			ObjConstant oc = types.elementAt(i).instantiate(null, null, false);
			nodes[i] = (ClassifierTree) tree1.create(oc, null, false);
			if (nodes[i] == null)
				return null;
		}
		return buildTree(nodes, root, -1);
	}

	/**
	 * The tree of node i with edges to its neighbours (other than "from") that it is the subject of.
	 */
	ClassifierTree buildTree(ClassifierTree[] nodes, int i, int from)
	{
		Vector newedges = null;
		// sentence i-1 joins node i-1 and node i; sentence i joins node i and node i+1
		if (i - 1 >= 0 && i - 1 != from && !forward.elementAt(i - 1))
		{
			ClassifierTree modifier = buildTree(nodes, i - 1, i);
			if (modifier == null)
				return null;
			newedges = VUtils.add(newedges, new GraphEdge(sentences.elementAt(i - 1), modifier));
		}
		if (i + 1 < nodes.length && i + 1 != from && forward.elementAt(i))
		{
			ClassifierTree modifier = buildTree(nodes, i + 1, i);
			if (modifier == null)
				return null;
			newedges = VUtils.add(newedges, new GraphEdge(sentences.elementAt(i), modifier));
		}
		ClassifierTree tree = nodes[i];
		if (newedges == null)
			return tree;
		Vector edges = (tree.outEdges != null ? new Vector(tree.outEdges) : null);
		edges = VUtils.append(edges, newedges);
		return (ClassifierTree) tree.create((ObjConstant) tree.term, edges, false);
	}
}
