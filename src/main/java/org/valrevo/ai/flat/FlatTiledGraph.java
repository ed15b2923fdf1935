/*
 * Builds and serves a grid graph for pathfinding, with nodes stored column by column at index x *
 * sizeY + y. setSize fixes the dimensions in static fields shared by every instance and by
 * NodePos, and it must come before either init. Each init creates the nodes, links each node to
 * its in-bound neighbours that are not walls, and then caches filtered connection lists per node.
 * getConnections returns those cached lists, choosing the transparent or normal one by the worker
 * flag. When a node borders the start or end item, it also adds links to that item.
 */
package org.valrevo.ai.flat;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Map;

import org.valrevo.ai.DungeonUtils;
import org.valrevo.ai.TiledGraph;
import org.valrevo.ai.TiledItemId;

public class FlatTiledGraph implements TiledGraph<FlatTiledNode> {

	// Position wrapper for convenience
	public static class NodePos {
		public int x;
		public int y;
		public NodePos(int _x, int _y) {
			// Clamps into the grid, e.g. with sizeX 10, _x 12 becomes 9 and _x -3 becomes 0.
			x = Math.max(0, Math.min(_x, sizeX-1));
			y = Math.max(0, Math.min(_y, sizeY-1));
		}
		/**
		 * Leaves both coordinates at 0 without clamping.
		 */
		public NodePos() {}
		@Override
		public String toString(){
			return x+"x"+y;
		}
	}

	protected Array<FlatTiledNode> nodes;
	public boolean diagonal;
	public FlatTiledNode startNode;
	/**
	 * Compared with neighbour ids in getConnections so that the start and end cells stay reachable
	 * even though they are not free.
	 */
	private int itemIdStart;
	private int itemIdEnd;
	
	private ArrayList<NodePos> m_arrayWall;
	private Map<TiledItemId, ArrayList<NodePos>> m_arrayActiveObj;
	
	/**
	 * Chooses which cached connection list getConnections returns.
	 */
	private boolean transparentWorker = false;
	
	/**
	 * Static, so calling setSize on any graph changes the bounds used by every instance, by
	 * NodePos clamping and by checkIndex.
	 */
	private static int sizeX;
	private static int sizeY;
	
	// NodeID -- (connected nodes)
    private Array<Connection<FlatTiledNode>>[] m_nodeConnections ;
    /**
     * Both arrays are indexed by node.getIndex() and filled only by buildConnectionCache, so their
     * entries stay null until an init runs.
     */
    private Array<Connection<FlatTiledNode>>[] m_nodeConnectionsTransparent ;

	
	public FlatTiledGraph() {

		setSize(1, 1);
		diagonal = false;
		startNode = null;
		
	}
	
	public void setSize(int _x, int _y){
		sizeX = _x;
		sizeY = _y;

		m_arrayWall = new ArrayList<NodePos>();
		// The active-object map is dropped here, so setArrayActiveObj and setArrayWall must be
		// called after setSize.
		m_arrayActiveObj = null;
		nodes = new Array<FlatTiledNode>(sizeX * sizeY);
		m_nodeConnections = (Array<Connection<FlatTiledNode>>[]) new Array[sizeX*sizeY];
	    m_nodeConnectionsTransparent = (Array<Connection<FlatTiledNode>>[]) new Array[sizeX*sizeY];

		for (int x = 0; x  < sizeX; x++) {
			for (int y = 0; y  < sizeY; y++) {
				// These nodes are created without connections; an init replaces them.
				nodes.add(new FlatTiledNode(x, y, 1, 8));
			}	
		}
	}
	
	public void setArrayWall(ArrayList<NodePos> _arrayWall) {
		m_arrayWall = _arrayWall;
	}
	
	public static int getSizeX() {
		return sizeX;
	}
	
	public static int getSizeY() {
		return sizeY;
	}

	public void setPlayerIdStart(int _playerIdStart){
		itemIdStart = _playerIdStart;
	}

	public void setPlayerIdEnd(int _playerIdEnd){
		itemIdEnd = _playerIdEnd;
	}
	
	public void settransparentWorker (boolean _transparentWorker) {
		transparentWorker = _transparentWorker;
	}

    public void setArrayActiveObj( Map<TiledItemId, ArrayList<NodePos>> arrayActiveObj){
		m_arrayActiveObj = arrayActiveObj;
    }
	
	// Check bounds
	public static boolean checkIndex(int x, int y){
		return (x >= 0 && x < sizeX && y >= 0 && y < sizeY);
	}

	@Override
	public void init(int minSize, int maxSize, int genParam3, int genParam4) {
		nodes.clear();
		int map[][] = DungeonUtils.generate(sizeX, sizeY, minSize, maxSize, genParam3, genParam4);
		for (int x = 0; x  < sizeX; x++) {
			for (int y = 0; y  < sizeY; y++) {
				// Nodes are appended in the same x-major order that getNode(x, y) uses for
				// indexing.
				nodes.add(new FlatTiledNode(x, y, map[x][y], 4));
			}	
		}
		for (int x = 0; x  < sizeX; x++) {
			for (int y = 0; y  < sizeY; y++) {
				FlatTiledNode n = getNode(x, y);
				// This generator links only the four orthogonal neighbours, never diagonals.
				if (x > 0) addConnection(n, -1, 0);
				if (y > 0) addConnection(n, 0, -1);
				if (x < sizeX-1) addConnection(n, 1, 0);
				if (y < sizeY-1) addConnection(n, 0, 1);
			}
		}
		buildConnectionCache();
	}


	public void init(Map<TiledItemId, ArrayList<NodePos>> items) {
		nodes.clear();
		TiledItemId[][] _nodes = new TiledItemId[sizeX][sizeY];

		for (int x = 0; x  < sizeX; x++) {
			for (int y = 0; y  < sizeY; y++) {
				_nodes[x][y] = new TiledItemId(1);
			}	
		}

		for (FlatTiledGraph.NodePos nodePos: m_arrayWall) {
			// Walls get type 2, which addConnection refuses to link to.
			_nodes[nodePos.x][nodePos.y] = new TiledItemId(2);
		}

		if (m_arrayActiveObj != null) {
			for (Map.Entry<TiledItemId, ArrayList<FlatTiledGraph.NodePos>> itemActiveObj : m_arrayActiveObj.entrySet()) {
				for (FlatTiledGraph.NodePos nodePos: itemActiveObj.getValue()) {
					// The map key object is shared by all its positions, and its type is
					// overwritten in place, so the key itself ends up with type 4.
					_nodes[nodePos.x][nodePos.y] = itemActiveObj.getKey();
					_nodes[nodePos.x][nodePos.y].type = 4;
				}	
			}	
		}
		
		// Items are written last, so they override a wall or an active object on the same cell.
		for (Map.Entry<TiledItemId, ArrayList<FlatTiledGraph.NodePos>> item : items.entrySet()) {
			for (FlatTiledGraph.NodePos nodePos: item.getValue()) {
				_nodes[nodePos.x][nodePos.y] = item.getKey();
				_nodes[nodePos.x][nodePos.y].type = 3;
			}	
		}
		
		for (int x = 0; x  < sizeX; x++) {
			for (int y = 0; y  < sizeY; y++) {
				nodes.add(new FlatTiledNode(x, y, _nodes[x][y], 8));
			}
		}

		for (int x = 0; x  < sizeX; x++) {
			int curidx = x * sizeY;
			for (int y = 0; y  < sizeY; y++) {
				FlatTiledNode n = nodes.get(curidx+y);
				// Each flag is true when the neighbour on that side is free (or beyond the border)
				boolean openW;
				boolean openN;
				boolean openE;
				boolean openS;
				if (x > 0) {
					if (_nodes[x-1][y].type == 1) {openW = true;} else{openW = false;}
					addConnection(n, -1, 0);
				} else{openW = true;}
				if (y > 0) {
					if (_nodes[x][y-1].type == 1) {openN = true;} else{openN = false;}
					addConnection(n, 0, -1);
				} else{openN = true;}
				if (x < sizeX-1) {
					if (_nodes[x+1][y].type == 1) {openE = true;} else{openE = false;}
					addConnection(n, 1, 0);
				} else{openE = true;}
				if (y < sizeY-1) {
					if (_nodes[x][y+1].type == 1) {openS = true;} else{openS = false;}
					addConnection(n, 0, 1);
				} else {openS = true;}
				// A diagonal is added only when both orthogonal cells beside it are type 1. For
				// example, if (2,3) is free but (3,2) holds an item, (3,3) gets no link to (2,2).
				if (x > 0 && y > 0 && openW && openN) addConnection(n, -1, -1);
				if (x > 0 && y < sizeY-1 && openW && openS) addConnection(n, -1, 1);
				if (x < sizeX-1 && y < sizeY-1 && openE && openS) addConnection(n, 1, 1);
				if (x < sizeX-1 && y > 0 && openE && openN) addConnection(n, 1, -1);
			}
		}
		buildConnectionCache();
	}

    // Cache connections for each nodes
    private void buildConnectionCache()
    {
        for (int i = 0; i < nodes.size; ++i)
        {
            FlatTiledNode node = nodes.get(i);

            Array<Connection<FlatTiledNode>> _arrayConnect = new Array<Connection<FlatTiledNode>>();
        	Array<Connection<FlatTiledNode>> _arrayConnectTransparent = new Array<Connection<FlatTiledNode>>();
            for (Connection <FlatTiledNode> connection : node.getConnections()) {
            	FlatTiledNode conNode = connection.getToNode();
        		// The normal cache keeps only links into type 1 cells. The transparent cache also
        		// keeps links into cells whose id lies in [1000, 2000), whatever their type.
        		if (conNode.id.type == 1) {
        			_arrayConnect.add(connection);
        			_arrayConnectTransparent.add(connection);
                } else if (conNode.id.id>=1000 && conNode.id.id<2000){
                	// ids in [1000, 2000) can be passed only by a transparent worker
                	_arrayConnectTransparent.add(connection);
                }
            }  
            m_nodeConnections[i] = _arrayConnect;
            m_nodeConnectionsTransparent[i] = _arrayConnectTransparent;
        }
    }
	
	// Returns a specific node based on grid x and y coords
	public FlatTiledNode getNode(FlatTiledGraph.NodePos pos) {
		return getNode(pos.x, pos.y);
	}

	// Returns a specific node based on grid x and y coords
	@Override
	public FlatTiledNode getNode(int x, int y) {
		return nodes.get(x * sizeY + y);
	}

	@Override
	public FlatTiledNode getNode(int index) {
		return nodes.get(index);
	}

	@Override
	public int getIndex(FlatTiledNode node) {
		return node.getIndex();
	}
	
	@Override
	public int getNodeCount() {
		return nodes.size;
	}
	
	@Override
	public Array<Connection<FlatTiledNode>> getConnections (FlatTiledNode node) {
		// These are the node's full links, unfiltered, including those into item and active-object
		// cells.
		Array<Connection<FlatTiledNode>> _arrayConnect = node.getConnections();
		for (Connection<FlatTiledNode> connectionObj : _arrayConnect) {
			FlatTiledNode conNode = connectionObj.getToNode();
			if (conNode.id.id==itemIdStart || conNode.id.id==itemIdEnd) {
				Array<Connection<FlatTiledNode>> connect;
				// A copy is taken so that the added endpoint links do not change the shared cache.
				if (transparentWorker) connect = new Array(m_nodeConnectionsTransparent[node.getIndex()]);
				else connect = new Array(m_nodeConnections[node.getIndex()]);
	            for (Connection <FlatTiledNode> connection : _arrayConnect) {
	            	FlatTiledNode con = connection.getToNode();
	            	if (con.id.id==itemIdStart || con.id.id==itemIdEnd) {
	            		boolean bConnect = true;
	            		// Links already present in the chosen cache are skipped to avoid
	            		// duplicates: type 1 cells are in both caches, and ids in [1000, 2000) are
	            		// in the transparent cache.
	            		if (con.id.type == 1) bConnect = false;
	                    else if (con.id.id>=1000 && con.id.id<2000 && transparentWorker){
	                    	bConnect = false;
	                    }
	                    if (bConnect) connect.add(connection);
	            	}
	            } 
	            return connect;
			}
		}
		// The cached array itself is returned, so a caller that modifies it alters the cache for
		// later lookups.
		if (transparentWorker) return m_nodeConnectionsTransparent[node.getIndex()];
		else return m_nodeConnections[node.getIndex()];
	}

	private void addConnection (FlatTiledNode node, int xd, int yd) {

		// There is no bounds check here; callers pass only offsets that stay inside the grid.
		FlatTiledNode n = getNode(node.x + xd, node.y + yd);
		if (n.id.type != 2){
			node.getConnections().add(new FlatTiledConnection(this, node, n));
        }
	}

}
