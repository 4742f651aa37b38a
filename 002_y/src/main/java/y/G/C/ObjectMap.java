/*
 * Node-keyed data provider over a y.E.q map. put stores one value per y.I.I, Ą looks it up, and ď
 * accepts only y.I.I instances.
 */
package y.G.C;

class ObjectMap extends y.E.D_2 {

    private y.E.q map = new y.E.q();

    public boolean ď(Object value) {
        if (value instanceof y.I.I) {
            return true;
        } else {
            return false;
        }
    }

    public Object Ą(Object key) {
        return map.ă(key);
    }


    public ObjectMap() {
    }

    public void put(y.I.I node, Object value) {
        map.ā(node, value);
    }
}
