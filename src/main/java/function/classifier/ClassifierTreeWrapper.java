/*
 * Wraps a classifier tree as an object constant together with the start and end text offsets it
 * covers, which the constructor sets and toString prints beside the tree's subject term.
 */
package function.classifier;

import asl.expression.term.ObjConstant;

public class ClassifierTreeWrapper extends ObjConstant {
	
	ClassifierTree tree = null;
	int textStart = -1;
	int textEnd = -1;
	
	public ClassifierTreeWrapper(ClassifierTree tree, int start, int end) {
		this.tree = tree;
		this.textStart = start;
		this.textEnd = end;
	}
	
	public ClassifierTree getTree() {
		return tree;
	}

	public int getTextStart() {
		return textStart;
	}



	public int getTextEnd() {
		return textEnd;
	}

	public String toString()
	{ return "<"+tree.term+",Start="+textStart+",End="+textEnd+">";
	}

}
