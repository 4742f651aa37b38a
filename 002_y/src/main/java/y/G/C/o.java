/*
 * Holds, for one node or sight patch, eight patch collections and eight node references, two of
 * each per side. Patches can only be appended here, one adder per collection, with no removal.
 * Node references are plain fields that their setters overwrite, and only the four link nodes can
 * be read back.
 */
package y.G.C;

/**
 * The neighbours of a node or sight patch on its four sides: the patches touching each side, the
 * patches linked over each side, and the node last met on each side.
 */
class o {
  /**
   * The eight patch collections are, in this order: north, south, west and east patches, then
   * north, south, west and east links. Each is filled by one adder below, but a method's name does
   * not always match the field it fills: Ă fills ć, Ć fills Ă, Ĉ fills Ć and ć fills Ĉ.
   */
  y.A.b ą = new y.A.b();
  y.A.b ć = new y.A.b();
  y.A.b ā = new y.A.b();
  y.A.b Ă = new y.A.b();
  y.A.b ă = new y.A.b();
  y.A.b Ć = new y.A.b();
  y.A.b Ĉ = new y.A.b();
  y.A.b Ą = new y.A.b();
  /**
   * The last node met on each side. It is only written by its setter, and no getter reads it here.
   */
  private y.A.V northNode;
  private y.A.V southNode;
  private y.A.V westNode;
  private y.A.V eastNode;
  /**
   * The link node of each side. Each has a setter that overwrites it and a getter that reads it
   * back.
   */
  private y.A.V northLinkNode;
  private y.A.V southLinkNode;
  private y.A.V westLinkNode;
  private y.A.V eastLinkNode;

  // north patches
  void ą(E patch) {
    ą.add(patch);
  }

  // south patches
  void Ă(E patch) {
    ć.add(patch);
  }

  // west patches
  void ā(E patch) {
    ā.add(patch);
  }

  // east patches
  void Ć(E patch) {
    Ă.add(patch);
  }

  // north links
  void ă(E patch) {
    ă.add(patch);
  }

  // south links
  void Ĉ(E patch) {
    Ć.add(patch);
  }

  // west links
  void ć(E patch) {
    Ĉ.add(patch);
  }

  // east links
  void Ą(E patch) {
    Ą.add(patch);
  }

  void setNorthNode(y.A.V node) {
    northNode = node;
  }

  void setSouthNode(y.A.V node) {
    southNode = node;
  }

  void setWestNode(y.A.V node) {
    westNode = node;
  }

  void setEastNode(y.A.V node) {
    eastNode = node;
  }

  y.A.V getNorthLinkNode() {
    return northLinkNode;
  }

  void setNorthLinkNode(y.A.V node) {
    northLinkNode = node;
  }

  y.A.V getSouthLinkNode() {
    return southLinkNode;
  }

  void setSouthLinkNode(y.A.V node) {
    southLinkNode = node;
  }

  y.A.V getWestLinkNode() {
    return westLinkNode;
  }

  void setWestLinkNode(y.A.V node) {
    westLinkNode = node;
  }

  y.A.V getEastLinkNode() {
    return eastLinkNode;
  }

  void setEastLinkNode(y.A.V node) {
    eastLinkNode = node;
  }
}
