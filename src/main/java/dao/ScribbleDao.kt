/*
 * Declares the saved-art operations: list, insert, delete by id, update image path.
 */
package dao

import entity.ArtEntity

interface ScribbleDao {
    fun getAll(): List<ArtEntity>

    fun insert(artEntity: ArtEntity)

    fun delete(id: String)

    fun updateImagePath(imagePath: String, id: String)
}
