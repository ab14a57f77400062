package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A path that TileRouter.findRoute grows link by link: the links so far, the node reached, the
 * length so far as its cost, and whether it reached the target link (finish).
 */
final class Route {
  private List<Link> links = new ArrayList<Link>();
  private TileRouter.Node node;
  private float cost;
  private boolean finished;

  Route() {
  }

  Route(Link link, TileRouter.Node node) {
    links.add(link);
    this.node = node;
  }

  float getCost() {
    return cost;
  }

  void setCost(float cost) {
    this.cost = cost;
  }

  Link getLastLink() {
    return links.get(links.size() - 1);
  }

  TileRouter.Node getNode() {
    return node;
  }

  void setNode(TileRouter.Node node) {
    this.node = node;
  }

  void addLink(Link link) {
    links.add(link);
  }

  void finish() {
    finished = true;
  }

  boolean isFinished() {
    return finished;
  }

  Route copy() {
    Route route = new Route();
    route.links.addAll(links);
    route.node = node;
    route.cost = cost;
    route.finished = finished;
    return route;
  }
}
