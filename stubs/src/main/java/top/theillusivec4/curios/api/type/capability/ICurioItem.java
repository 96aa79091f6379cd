// Stand-in for Curios: the curio behaviour of an item.
package top.theillusivec4.curios.api.type.capability;

public interface ICurioItem {
}
