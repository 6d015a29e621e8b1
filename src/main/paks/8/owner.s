owner 8,佛头欢迎贵客.
