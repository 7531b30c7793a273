// Stand-in for the host platform, not the host: the type service as internal code knows it; the
// module calls only TypeService's members on it. One object serves as TypeService and as this.
package com.torneno.type;

import com.torneno.suiteapi.type.TypeService;

public class ExtendedTypeService extends TypeService {
}
