owner 7,爱尔兰黑啤管够!
