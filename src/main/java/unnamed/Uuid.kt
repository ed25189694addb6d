/*
 * A UUID travels as two longs, most significant first, 16 bytes in all.
 */
package unnamed

import io.netty.buffer.ByteBuf
import java.util.UUID

fun ByteBuf.writeUuid(uuid: UUID): ByteBuf = writeLong(uuid.mostSignificantBits).writeLong(uuid.leastSignificantBits)

fun ByteBuf.readUuid() = UUID(readLong(), readLong())
