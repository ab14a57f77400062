/*
 * Keeps an in-memory road graph built from tiled binary blocks and answers two map-matching
 * questions: which links lie near a point, and what the cheapest short path between two such snaps
 * is. Data arrives through loadBlock, first a tile's block index (entry id 0) and then each
 * entry's nodes and links. queryRoutes asks the loader for anything missing near the point, builds
 * sorted Candidate snaps from loaded links, and evicts data far from the point. findRoute runs a
 * capped best-first search over the shared edges and nodes maps, which loadBlock, findRoute and
 * the locked sections of queryRoutes use under the instance lock.
 */
package unnamed;

import android.util.Log;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

public final class TileRouter {

  /**
   * One sub-area of a block: bounds come from the block index, ids lists the link ids parsed from
   * its data so eviction can drop them, and loaded becomes true only after all its links parse.
   */
  final static class Entry {
    BoundingBox bounds;
    Set<Long> ids = new HashSet<Long>();
    boolean loaded = false;
    private Entry() {
    }
    Entry(byte ax) {
      this();
    }
  }

  /**
   * One tile's index, stored in blocks under the tile id; index record k is entry k, addressed by
   * entry id k + 1, and version is the data version it was loaded under.
   */
  static final class Block {
    int blockId;
    int version;
    List<Entry> entries = new ArrayList<Entry>();
    private Block() {
    }
    Block(byte ax) {
      this();
    }
  }

  /**
   * Graph vertex; wayIds holds only links that can be left from this node (see loadBlock), and a
   * non-zero parentId makes searches continue from the parent node instead.
   */
  public final static class Node {
    long nodeId;
    long parentId;
    Set<Long> wayIds = new HashSet<Long>();
  }

  /**
   * Result of queryRoutes: routes is sorted by ascending cost, and incomplete is true when a tile
   * or intersecting entry near the point was not loaded yet, so links may be missing.
   */
  public static final class QueryResult {
    public List<Candidate> routes;
    public boolean incomplete;
  }

  private final static Comparator<Candidate> COST_ORDER = new PointCostComparator();
  /**
   * Every loaded link by link id, shared by all blocks and entries.
   */
  private Map<Long, Link> edges = new HashMap<Long, Link>();
  private Map<Long, Node> nodes = new HashMap<Long, Node>();
  /**
   * Block indexes keyed by tile id as produced by tileIndexOf.
   */
  private SparseArray<Block> blocks = new SparseArray<Block>();
  /**
   * Data version of everything held; loadBlock with any other version clears blocks, nodes and
   * edges first.
   */
  private int version = 0;
  private Comparator<Route> routeComparator;
  private DistanceMethod projection = Distances.planeProjection;
  /**
   * Cut-off in the same haversine terms as projection.haversine, so queryRoutes can reject far
   * links before converting anything to a length.
   */
  private final double maxCost = projection.unitArcHaversine(40.0);
  private TileFetcher loader;

  /**
   * Must be called before queryRoutes, which sends requests through the loader with no null check.
   */
  public void setLoader(TileFetcher tl) {
    loader = tl;
  }

  /**
   * Constructor
   */
  public TileRouter() {
    routeComparator = new RouteCostComparator(this);
  }

  /**
   * Returns the block's version when the addressed entry is loaded, otherwise 0, including for
   * entry id 0 or an id past the entry list.
   */
  public synchronized int getLoadedVersion(long pos) {
    // Example: pos 65538 splits into tile 1 and entry id 2, which reads entries.get(1).
    int blockId = (int)(pos / 65536L);
    int id = (int)(pos % 65536L);
    Block b = blocks.get(blockId);
    if (b == null) {
      return 0;
    } else if (b.entries.size() < id) {
      return 0;
    }
    if (id < 1) {
      return 0;
    }
    return b.entries.get(id - 1).loaded ? b.version : 0;
  }

  /**
   * Works in three passes: request data in a window of ±0.005 degrees, build candidates from links
   * in a tighter window, then evict data outside a wide window. The lock is taken only around map
   * access, so loadBlock from other threads may run between passes.
   */
  public QueryResult queryRoutes(double lat, double lng) {
    QueryResult result = new QueryResult();

    List<Candidate> heap = new ArrayList<Candidate>();
    result.routes = heap;

    BoundingBox inpBound = new BoundingBox();
    // Bounds use degrees times 3,600,000 to match the integer units of block data; lng 120.0 gives
    // a startLon of about 431,982,000.
    inpBound.startLon = (int)((lng - 0.005) * 3600000.0d);
    inpBound.startLat = (int)((lat - 0.005) * 3600000.0d);
    inpBound.endLon = (int)((lng + 0.005) * 3600000.0d);
    inpBound.endLat = (int)((lat + 0.005) * 3600000.0d);

    // inpBound for mapmatching
    BoundingBox smallBound = new BoundingBox();
    smallBound.startLon = (int)((lng - 0.0006) * 3600000.0d);
    smallBound.startLat = (int)((lat - 0.0005) * 3600000.0d);
    smallBound.endLon = (int)((lng + 0.0006) * 3600000.0d);
    smallBound.endLat = (int)((lat + 0.0005) * 3600000.0d);

    // Tiles span 1/8 degree of longitude and 1/12 degree of latitude (see tileIndexOf), so this
    // 0.01 degree window covers one or two tiles per axis; nlon and nlat count them inclusively.
    int start_id = tileIndexOf(lat - 0.005, lng - 0.005);
    int end_id = tileIndexOf(lat + 0.005, lng + 0.005);
    int nlon = columnDelta(end_id, start_id) + 1;
    int nlat = rowDelta(end_id, start_id) + 1;

    // check loading
    for (int i = 0; i < nlon; i++) {
      for (int j = 0; j < nlat; j++) {
        int tileId = offsetTile(start_id, i, j);
        Block b = null;
        synchronized (this) {
          b = blocks.get(tileId);
        }
        if (b == null) {
          // A tile with no index yet gets a request for its entry id 0 (tileId << 16) and is
          // skipped until the index arrives.
          loader.request(new long[] {((long)tileId) << 16});
          continue;
        }

        for (int k = 0; k < b.entries.size(); k++) {
          Entry e = b.entries.get(k);
          if (e.bounds.intersects(inpBound)) {
            if (!e.loaded) {
              // Entry k is requested as entry id k + 1, the same mapping getLoadedVersion and
              // loadBlock use.
              loader.request(new long[] {(((long)tileId) << 16) + k + 1});
            }
          }
        }
      }
    }

    // check loading
    start_id = tileIndexOf(lat - 0.0005, lng - 0.0006);
    end_id = tileIndexOf(lat + 0.0005, lng + 0.0006);
    nlon = columnDelta(end_id, start_id) + 1;
    nlat = rowDelta(end_id, start_id) + 1;

    for (int i = 0; i < nlon; i++) {
      for (int j = 0; j < nlat; j++) {
        int mbid = offsetTile(start_id, i, j);
        Block mb = null;
        synchronized (this) {
          mb = blocks.get(mbid);
        }

        if (mb == null) {
          // The tight window lies inside the request window, so anything missing here was already
          // requested above; it only flags the result incomplete.
          result.incomplete = true;
          continue;
        }

        for (int k = 0; k < mb.entries.size(); k++) {
          Entry me = mb.entries.get(k);
          if (!me.bounds.intersects(smallBound)) {
            continue;
          }

          if (!me.loaded) {
            result.incomplete = true;
            continue;
          }

          synchronized (this) {
            for (long key : me.ids) {
              Link edge = edges.get(key);
              // Link ids absent from edges are skipped, as is any link whose own bounds miss the
              // tight window.
              if (edge == null || !edge.getBounds().intersects(smallBound)) {
                continue;
              }

              Polyline geometry = edge.getGeometry();
              Polyline.NearestResult nr = geometry.nearestPoint(lat, lng);
              // cost stays a haversine value here; it becomes a length only after sorting.
              double cost = projection.haversine(lat, lng, nr.point.latitude, nr.point.longitude);
              if (cost > maxCost) {
                continue;
              }

              // distance is the polyline length from its first point to the snap point (whole
              // segments before segmentIndex plus the part of the snapped segment), and speed is
              // the remaining length to the last point; findRoute charges them when leaving the
              // link toward its from-node or to-node.
              double distance = geometry.lengthBetween(0, nr.segmentIndex) + projection.distance(geometry.getX(nr.segmentIndex), geometry.getY(nr.segmentIndex), nr.point.latitude, nr.point.longitude);
              double speed = geometry.lengthBetween(nr.segmentIndex + 1, geometry.size() - 1) + projection.distance(geometry.getX(nr.segmentIndex + 1), geometry.getY(nr.segmentIndex + 1), nr.point.latitude, nr.point.longitude);

              Candidate item = new Candidate(lat, lng);
              // The stored cost is ten times the haversine value, and this scaled value is what
              // the conversion after sorting receives.
              item.setCost(10.0d * cost);
              item.setLink(edge);
              item.setIndex(nr.segmentIndex);
              item.setSnapPoint(new Coordinate(nr.point.latitude, nr.point.longitude));
              item.setDistance((float)distance);
              item.setSpeed((float)speed);

              heap.add(item);
            }
          }
        }
      }
    }

    // Ascending order puts the closest snap first.
    Collections.sort(heap, COST_ORDER);

    for (Candidate item : heap) {
      item.setCost(projection.arcLengthFromHaversine(item.getCost()));
    }

    // check whether unloaded
    List<Integer> ids = new ArrayList<Integer>();
    // The same bounds are reused as the keep-window, ±0.05 degrees latitude and ±0.06 longitude
    // around the point.
    inpBound.startLon = (int)((lng - 0.06) * 3600000.0d);
    inpBound.startLat = (int)((lat - 0.05) * 3600000.0d);
    inpBound.endLon = (int)((lng + 0.06) * 3600000.0d);
    inpBound.endLat = (int)((lat + 0.05) * 3600000.0d);

    start_id = tileIndexOf(lat - 0.05, lng - 0.06);
    end_id = tileIndexOf(lat + 0.05, lng + 0.06);
    nlon = columnDelta(end_id, start_id) + 1;
    nlat = rowDelta(end_id, start_id) + 1;

    // With 1/8 by 1/12 degree tiles this window spans about two columns by two or three rows.
    for (int i = 0; i < nlon; i++) {
      for (int j = 0; j < nlat; j++) {
        int tid = offsetTile(start_id, i, j);
        ids.add(tid);
      }
    }
    synchronized (this) {
      for (int i = 0; i < blocks.size(); i++) {
        int cid = blocks.keyAt(i);
        // Tiles outside the window lose their index and every loaded link, together with both end
        // nodes of each link.
        if (!ids.contains(cid)) {
          Block b = blocks.get(cid);
          blocks.remove(cid);

          for (int k = 0; k < b.entries.size(); k++) {
            Entry e = b.entries.get(k);
            if (!e.loaded) {
              continue;
            }

            e.loaded = false;
            for (long key : e.ids) {
              Link link = edges.get(key);
              edges.remove(key);
              nodes.remove(link.getFromNode());
              nodes.remove(link.getToNode());
            }
            e.ids.clear();
          }
        } else {
          // Tiles inside the window keep their index, but loaded entries whose bounds miss the
          // window are unloaded so they can be requested again later.
          Block b = blocks.get(cid);
          for (int k = 0; k < b.entries.size(); k++) {
            Entry e = b.entries.get(k);
            if ((!e.loaded) || (e.bounds.intersects(inpBound))) {
              continue;
            }

            e.loaded = false;
            for (long key : e.ids) {
              Link link = edges.get(key);
              edges.remove(key);
              nodes.remove(link.getFromNode());
              nodes.remove(link.getToNode());
            }
            e.ids.clear();
          }
        }
      }
    }

    return result;
  }

  /**
   * On different links it searches best-first from the start link's reachable end nodes, expands
   * at most 16 routes and returns an empty Route if the target is not met; on the same link it
   * checks direction by segment index.
   */
  public synchronized Route findRoute(Candidate start, Candidate target) {
    if (start.getLink() != target.getLink()) {
      // start link
      Link another = start.getLink();

      int limit = 16;
      Route root = null;
      Queue<Route> heap = new PriorityQueue<Route>(16, routeComparator);
      // Functional classes 0 and 1 allow both directions, 2 only from-node to to-node and 3 only
      // to-node to from-node; this seed leaves toward the to-node and pays the snap's remaining
      // length (speed).
      if (another.getFunctionalClass() == 0 || another.getFunctionalClass() == 1 || another.getFunctionalClass() == 2) {
        Node from_node = nodes.get(Long.valueOf(another.getToNode()));
        // A non-zero parentId switches to the parent node, whose wayIds then drive expansion; if
        // the parent is not loaded the seed is dropped.
        if (from_node != null && 0L != from_node.parentId) {
          from_node = nodes.get(Long.valueOf(from_node.parentId));
        }

        if (from_node != null) {
          root = new Route(another, from_node);
          root.setCost(start.getSpeed());
          heap.add(root);
        }
      }

      if (another.getFunctionalClass() == 0 || another.getFunctionalClass() == 1 || another.getFunctionalClass() == 3) {
        Node from_node = nodes.get(Long.valueOf(another.getFromNode()));
        if (from_node != null && 0L != from_node.parentId) {
          from_node = nodes.get(Long.valueOf(from_node.parentId));
        }

        if (from_node != null) {
          root = new Route(another, from_node);
          // Leaving toward the from-node costs the length already covered from the first point to
          // the snap.
          root.setCost(start.getDistance());
          heap.add(root);
        }
      }

      // expand the cheapest routes until the target link is reached
      while (!heap.isEmpty() && limit > 0) {
        limit--;

        root = heap.poll();
        Link spread = root.getLastLink();
        for (long childId : root.getNode().wayIds) {
          // Skipping the arriving link keeps a route from turning straight back.
          if (childId == spread.getLinkId()) {
            continue;
          }

          another = edges.get(Long.valueOf(childId));
          if (another == null) {
            continue;
          } else if (another == target.getLink()) {
            // Entering the target at its from-node adds the target's distance from its first point
            // to the snap; otherwise the remaining length to its last point is added.
            root.addLink(another);
            if (another.getFromNode() == root.getNode().nodeId) {
              root.setCost(root.getCost() + target.getDistance());
            } else {
              root.setCost(root.getCost() + target.getSpeed());
            }
            root.finish();
            return root;
          }

          Node mmapItem = null;
          // The next node is whichever end of the link is not the current node.
          if (another.getFromNode() == root.getNode().nodeId) {
            mmapItem = nodes.get(Long.valueOf(another.getToNode()));
          } else {
            mmapItem = nodes.get(Long.valueOf(another.getFromNode()));
          }

          if (mmapItem != null && 0L != mmapItem.parentId) {
            mmapItem = nodes.get(Long.valueOf(mmapItem.parentId));
          }

          if (mmapItem == null) {
            continue;
          }

          // The new route is charged the whole link length and positioned at the far node.
          Route route = root.copy();
          route.setCost(route.getCost() + another.getLength());
          route.addLink(another);
          route.setNode(mmapItem);
          heap.add(route);
        }
      }
      // Reached when the queue empties or 16 expansions pass without meeting the target.
      return new Route();

    } else {
      Link link = start.getLink();
      Route route = null;
      // Class 2 runs only forward, so a start snapped on a later segment than the target gives an
      // empty route; equal indexes pass.
      if (link.getFunctionalClass() == 2) {
        if (start.getIndex() > target.getIndex()) {
          route = new Route();
        } else {
          route = new Route();
          route.addLink(link);
          route.finish();
          // Same-link cost is the straight projected distance between the two snap points, not the
          // length along the polyline.
          route.setCost((float)projection.distance(start.getSnapPoint().latitude, start.getSnapPoint().longitude, target.getSnapPoint().latitude, target.getSnapPoint().longitude));
        }
      } else if (link.getFunctionalClass() == 3) {
        // Class 3 runs only backward, so the index test is reversed.
        if (start.getIndex() < target.getIndex()) {
          route = new Route();
        } else {
          route = new Route();
          route.addLink(link);
          route.finish();
          route.setCost((float)projection.distance(start.getSnapPoint().latitude, start.getSnapPoint().longitude, target.getSnapPoint().latitude, target.getSnapPoint().longitude));
        }
      } else {
        route = new Route();
        route.addLink(link);
        route.finish();
        route.setCost((float)projection.distance(start.getSnapPoint().latitude, start.getSnapPoint().longitude, target.getSnapPoint().latitude, target.getSnapPoint().longitude));
      }
      return route;
    }
  }

  /**
   * Parses one payload at pos (tile id × 65536 + entry id); entry id 0 carries the block index,
   * any other id carries that entry's nodes and links and needs an index of the same version
   * already held. Reads are little-endian, and remaining bytes are checked before each record,
   * returning early when short.
   */
  public synchronized void loadBlock(long pos, byte[] raw, int b, int len, int ver) {
    // A new data version drops all blocks, nodes and links before parsing.
    if (ver != version) {
      blocks.clear();
      nodes.clear();
      edges.clear();
      version = ver;
    }

    int blockId = (int)(pos / 65536L);
    int id = (int)(pos % 65536L);
    ByteBuffer buf = ByteBuffer.wrap(raw, 0, len);
    buf.order(ByteOrder.LITTLE_ENDIAN);

    // Index records are 24 bytes: four bound ints in startLon, startLat, endLon, endLat order,
    // then two skipped ints; a trailing partial record is ignored. Replacing an index resets every
    // entry to unloaded while links already in edges stay.
    if (id == 0) {
      if (blocks.get(blockId) != null) {
        blocks.delete(blockId);
      }

      Block mapmatchBlock = new Block((byte)0);
      mapmatchBlock.blockId = blockId;
      mapmatchBlock.version = ver;
      int count = len / 24;
      mapmatchBlock.entries = new ArrayList<Entry>();
      for(int i = 0; i < count; i++) {
        Entry e = new Entry((byte)0);
        e.bounds = new BoundingBox();
        e.bounds.startLon = buf.getInt();
        e.bounds.startLat = buf.getInt();
        e.bounds.endLon = buf.getInt();
        e.bounds.endLat = buf.getInt();
        buf.getInt();
        buf.getInt();

        mapmatchBlock.entries.add(e);
      }

      blocks.append(mapmatchBlock.blockId, mapmatchBlock);
    } else {
      Block mapmatchBlock = blocks.get(blockId);
      if (mapmatchBlock == null || mapmatchBlock.version != ver) {
        return;
      }
      // Entry ids are 1-based, and at least the 8 bytes of the id check and node count must
      // remain.
      if (id < 1 || id > mapmatchBlock.entries.size() || buf.remaining() < 8) {
        return;
      }

      // Reloading a loaded entry only prints a notice and parses again, adding its links on top.
      Entry entry = mapmatchBlock.entries.get(id - 1);
      if (entry.loaded) {
        System.out.println("Block Data Loaded!!!");
      }

      int blockid = buf.getInt();
      // A mismatched embedded id is only logged; parsing continues with the entry chosen from pos.
      if (blockid != id) {
        Log.e("jsmith", "BlockID Error:" + blockid + ":" + id);
      }

      int nnod = buf.getInt();
      // Each node record is 16 bytes (node id, parent id); the bound keeps 4 bytes for the link
      // count that follows.
      if (nnod > (buf.remaining() - 4) / 16) {
        return;
      }
      for (int i = 0; i < nnod; i++) {
        long nodeId = buf.getLong();
        long parentId = buf.getLong();

        Node nodeItem = nodeFor(nodeId);
        nodeItem.parentId = parentId;
      }

      int nlin = buf.getInt();
      for (int i = 0; i < nlin; i++) {
        int lx = 0;
        int ly = 0;

        // 39 bytes is a link's fixed part: three longs, four class bytes, the 3-byte point header
        // and the 8-byte first point.
        if (buf.remaining() < 39) {
          return;
        }

        long linkId = buf.getLong();
        long fromnod = buf.getLong();
        long tonode = buf.getLong();
        byte fnc_class = buf.get();
        byte road_type = buf.get();
        byte dir_type = buf.get();
        byte traffic_type = buf.get();

        Link link = new Link(linkId);
        link.setFromNode(fromnod);
        link.setToNode(tonode);
        link.setFunctionalClass(fnc_class);
        link.setRoadType(road_type);
        link.setDirection(dir_type);
        link.setSpeedLimit(traffic_type);

        // 24-bit header: point count in the upper bits, delta encoding in the lowest 3 bits
        lx = Link.readUnsignedByte(buf);
        ly = Link.readUnsignedByte(buf);
        // Example: header bytes 0x52, 0x00, 0x00 give 82, so lx is 10 points and ly is 2, meaning
        // 3-byte deltas.
        lx += ly << 8;
        ly = Link.readUnsignedByte(buf);
        lx += ly << 16;
        ly = lx % 8;
        lx = lx / 8;

        // Each point after the first takes ly + 1 bytes; the 8 is the first point, still unread.
        if (buf.remaining() < 8L + (long)Math.max(lx - 1, 0) * (ly + 1)) {
          return;
        }

        Polyline geometry = new Polyline(lx);
        // Points are bit-interleaved offsets from the entry's start corner, even bits longitude
        // and odd bits latitude, both in degrees × 3,600,000.
        long tmpXY = buf.getLong();
        int[] gd = splitBits(tmpXY);
        geometry.add((entry.bounds.startLat + gd[1]) / 3600000.0d, (entry.bounds.startLon + gd[0]) / 3600000.0d);

        for (int j = 1; j < lx; j++) {
          // Deltas are added to the interleaved value itself, not per axis, then split again; ly
          // selects a little-endian signed delta of ly + 1 bytes.
          switch (ly) {
            case 0:
              tmpXY += buf.get();
            break;
            case 1:
              tmpXY += buf.getShort();
            break;
            case 2:
              {
                int x = Link.readUnsignedByte(buf);
                int x1 = Link.readUnsignedByte(buf);
                x += x1 << 8;
                x1 = Link.readUnsignedByte(buf);
                x += x1 << 16;
                // Sign-extends 24 bits: 0xFFFFFF (16,777,215) becomes -1.
                if (x > 8388607) {
                  x = x - 16777216;
                }
                tmpXY += x;
              }
            break;
            case 3:
              tmpXY += buf.getInt();
            break;
            case 4:
              {
                int xh = Link.readUnsignedByte(buf);
                int xl = Link.readUnsignedByte(buf);
                int xl1 = Link.readUnsignedByte(buf);
                int xh1 = Link.readUnsignedByte(buf);
                int xl2 = Link.readUnsignedByte(buf);
                // Five bytes, lowest first, with byte 4 at bit 32; values above 2^39 - 1 become
                // negative.
                long x = ((long)xl << 8) + (((long)xl2 << 32) + ((long)xh1 << 24) + ((long)xl1 << 16)) + xh;
                if (x > 549755813887L) {
                  x = x - 1099511627776L;
                }
                tmpXY += x;
              }
            break;
            case 5:
              {
                int xh = Link.readUnsignedByte(buf);
                int xl = Link.readUnsignedByte(buf);
                int xl1 = Link.readUnsignedByte(buf);
                int xh1 = Link.readUnsignedByte(buf);
                int xl2 = Link.readUnsignedByte(buf);
                int xh2 = Link.readUnsignedByte(buf);
                // Six bytes, sign bit at 2^47.
                long x = ((long)xl << 8) + (((long)xl2 << 32) + xh2 * 1099511627776L + ((long)xh1 << 24) + ((long)xl1 << 16)) + xh;
                if (x > 140737488355327L) {
                  x = x - 281474976710656L;
                }
                tmpXY += x;
              }
            break;
            case 6:
              {
                int xh = Link.readUnsignedByte(buf);
                int xl = Link.readUnsignedByte(buf);
                int xl1 = Link.readUnsignedByte(buf);
                int xh1 = Link.readUnsignedByte(buf);
                int xl2 = Link.readUnsignedByte(buf);
                int xh2 = Link.readUnsignedByte(buf);
                int xl3 = Link.readUnsignedByte(buf);
                // Seven bytes, sign bit at 2^55.
                long x = ((long)xl << 8) + (((long)xl2 << 32) + (xl3 * 281474976710656L + xh2 * 1099511627776L) + ((long)xh1 << 24) + ((long)xl1 << 16)) + xh;
                if (x > 36028797018963967L) {
                  x = x - 72057594037927936L;
                }
                tmpXY += x;
              }
            break;
            case 7:
              tmpXY += buf.getLong();
            break;
            default:
              System.out.println("error");
            break;
          }
          gd = splitBits(tmpXY);
          geometry.add((entry.bounds.startLat + gd[1]) / 3600000.0d, (entry.bounds.startLon + gd[0]) / 3600000.0d);
        }

        // The full polyline length is what findRoute adds when a route crosses the whole link.
        link.setLength((float)geometry.lengthBetween(0, lx - 1));
        link.setGeometry(geometry);

        entry.ids.add(Long.valueOf(linkId));
        edges.put(Long.valueOf(linkId), link);

        // process node
        Node node_item = nodeFor(fromnod);
        if (fnc_class == 0 || 1 == fnc_class || 2 == fnc_class) {
          node_item.wayIds.add(Long.valueOf(linkId));
        }

        node_item = nodeFor(tonode);
        if (fnc_class == 0 || 1 == fnc_class || 3 == fnc_class) {
          node_item.wayIds.add(Long.valueOf(linkId));
        }
      }
      // Set only after every link parses; an early return above leaves the entry unloaded, though
      // links parsed so far stay in edges and in its ids.
      entry.loaded = true;
    }
  }

  // de-interleaves the even bits into result[0] and the odd bits into result[1]
  private static int[] splitBits(long val) {
    int[] result = new int[2];
    // Example: 11 (binary 1011) has even bits 1, 0 giving 1 and odd bits 1, 1 giving 3, so the
    // result is {1, 3}.
    for (int i = 0; i < 32; i++) {
      result[0] = (int)(result[0] | (((val >> (i << 1)) & 0x01) << i));
      result[1] = (int)(result[1] | (((val >> ((i << 1) + 1)) & 0x01) << i));
    }
    return result;
  }

  /**
   * Tile ids pack four decimal fields: row band × 10000, column band × 100, row eighth × 10 and
   * column eighth. This shifts by deltaX column eighths and deltaY row eighths, carrying into the
   * band fields; 456007 with deltaX 1 gives column 488 eighths, so 456100.
   */
  private static int offsetTile(int mapId, int deltaX, int deltaY) {
    int offsetX = mapId / 100 % 100;
    int offsetY = mapId % 10;
    int xid = mapId / 10000;
    int yid = mapId / 10 % 10;
    int newX = (offsetX << 3) + offsetY + deltaX;
    int newY = (xid << 3) + yid + deltaY;
    int oldRtId = newX / 8;
    int newRtId = newY / 8;
    int newSubId = newY % 8 * 10 + newX % 8;
    return oldRtId * 100 + newRtId * 10000 + newSubId;
  }

  /**
   * Difference in column eighths, each id taken as column band × 8 + last digit; 456100 against
   * 456007 gives 488 − 487 = 1.
   */
  private static int columnDelta(int newId, int baseId) {
    int offset1 = newId / 100 % 100;
    int offset2 = baseId / 100 % 100;
    offset1 = (offset1 << 3) + newId % 10;
    offset2 = (offset2 << 3) + baseId % 10;
    return offset1 - offset2;
  }

  /**
   * Same for rows, using the ten-thousands field and the tens digit.
   */
  private static int rowDelta(int newId, int baseId) {
    int offset1 = newId / 10000;
    int offset2 = baseId / 10000;
    offset1 = (offset1 << 3) + newId / 10 % 10;
    offset2 = (offset2 << 3) + baseId / 10 % 10;
    return offset1 - offset2;
  }

  /**
   * Latitude is scaled by 1.5, so a row band is 2/3 degree and its eighth 1/12 degree; column
   * bands are whole degrees offset by 60, with 1/8 degree eighths. Example: lat 30.1, lng 120.2
   * give 45 × 10000 + 60 × 100 + (361 % 8) × 10 + 961 % 8 = 456011. The fields stay separate only
   * for non-negative values with lng − 60 in 0..99.
   */
  private static int tileIndexOf(double lat, double lng) {
    double atlat = 3.0 * lat / 2.0;
    return (int)(atlat * 8.0) % 8 * 10 + ((int)atlat * 10000 + (int)(lng - 60.0) * 100) + (int)(lng * 8.0) % 8;
  }

  /**
   * Creates and registers an empty node on first use, so parsing can attach parents and links in
   * any order.
   */
  private Node nodeFor(long key) {
    Node res = nodes.get(Long.valueOf(key));
    if (res == null) {
      res = new Node();
      res.nodeId = key;
      nodes.put(Long.valueOf(key), res);
    }
    return res;
  }
}
